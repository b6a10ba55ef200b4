// Stands in for the YAML plug-in's string type: any scalar.
package org.jetbrains.yaml.meta.model

open class YamlStringType protected constructor(typeName: String) : YamlScalarType(typeName) {
  constructor() : this("yaml:string")

  companion object {
    private val instance = YamlStringType()

    @JvmStatic
    fun getInstance(): YamlStringType = instance
  }
}
