// Stands in for the YAML plug-in's unstructured class: any key, with a value of any shape.
package org.jetbrains.yaml.meta.model

class YamlUnstructuredClass private constructor() : YamlMetaClass("yaml:unstructured") {
  override fun findFeatureByName(name: String): Field = Field(name, this)

  companion object {
    private val instance = YamlUnstructuredClass()

    @JvmStatic
    fun getInstance(): YamlUnstructuredClass = instance
  }
}
