// Stands in for the YAML plug-in's "anything" type: a value of any shape, any keys in it.
package org.jetbrains.yaml.meta.model

class YamlAnything : YamlMetaType("yaml:anything") {
  override fun findFeatureByName(name: String): Field = Field(name, this)
}
