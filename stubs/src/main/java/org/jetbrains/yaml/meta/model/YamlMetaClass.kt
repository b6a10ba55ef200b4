// Stands in for the YAML plug-in's meta class: a mapping whose keys are its fields.
package org.jetbrains.yaml.meta.model

open class YamlMetaClass(typeName: String) : YamlMetaType(typeName) {
  private val myFeatures = mutableListOf<Field>()

  val fields: List<Field> get() = myFeatures

  fun addFeature(field: Field) {
    myFeatures += field
  }

  /** A field of that exact name first, then one whose name pattern or any-name accepts it. */
  override fun findFeatureByName(name: String): Field? =
    myFeatures.firstOrNull { it.name == name } ?: myFeatures.firstOrNull { it.matchesName(name) }
}
