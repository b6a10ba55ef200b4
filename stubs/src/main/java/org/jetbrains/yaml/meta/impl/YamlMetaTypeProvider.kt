// Stands in for the YAML plug-in's meta-type provider: the field and type of a key or a value, found
// by walking from the document's root field down the keys and sequence items that lead to it.
package org.jetbrains.yaml.meta.impl

import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.ModelAccess
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem
import org.jetbrains.yaml.psi.YAMLValue

open class YamlMetaTypeProvider(private val modelAccess: ModelAccess) {
  class MetaTypeProxy(val field: Field, val metaType: YamlMetaType)

  fun getValueMetaType(value: YAMLValue): MetaTypeProxy? {
    val field = when (val parent = value.parent) {
      is YAMLDocument -> modelAccess.getRoot(parent)
      is YAMLKeyValue -> getKeyValueMetaType(parent)?.field
      // the sequence's type is already its items' type
      is YAMLSequenceItem -> return (parent.parent as? YAMLSequence)?.let(::getValueMetaType)
      else -> null
    } ?: return null
    return MetaTypeProxy(field, typeOf(field, value))
  }

  fun getKeyValueMetaType(keyValue: YAMLKeyValue): MetaTypeProxy? {
    val mapping = keyValue.parent as? YAMLMapping ?: return null
    val field = getValueMetaType(mapping)?.metaType?.findFeatureByName(keyValue.keyText) ?: return null
    return MetaTypeProxy(field, typeOf(field, keyValue.value))
  }

  private fun typeOf(field: Field, value: YAMLValue?): YamlMetaType = when (value) {
    is YAMLScalar -> field.getType(Field.Relation.SCALAR_VALUE)
    is YAMLSequence -> field.getType(Field.Relation.SEQUENCE_ITEM)
    is YAMLMapping -> field.getType(Field.Relation.OBJECT_CONTENTS)
    else -> field.defaultType
  }
}
