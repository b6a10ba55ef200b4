// Stands in for the YAML plug-in's dictionary: any key, with a string value (or none, where allowed).
package org.jetbrains.yaml.meta.model

open class YamlDictionaryClass(typeName: String, @Suppress("unused") private val allowEmptyValues: Boolean) : YamlMetaClass(typeName) {
  override fun findFeatureByName(name: String): Field = Field(name, YamlStringType.getInstance())
}
