// Stands in for the YAML plug-in's meta-model field: a key of a mapping, with its type (or a type per
// relation: the value as a scalar, as sequence items, as mapping contents), required, many, any-name.
package org.jetbrains.yaml.meta.model

import java.util.EnumMap
import java.util.regex.Pattern

open class Field(val name: String, private val mainType: YamlMetaType) {
  enum class Relation { SCALAR_VALUE, SEQUENCE_ITEM, OBJECT_CONTENTS }

  var isRequired: Boolean = false
    private set
  var isMany: Boolean = false
    private set
  var isAnyNameAllowed: Boolean = false
    private set
  private var namePattern: Pattern? = null
  private var defaultRelation: Relation? = null
  private val relationTypes = EnumMap<Relation, YamlMetaType>(Relation::class.java)

  fun setRequired(): Field = apply { isRequired = true }
  fun withMultiplicityMany(): Field = apply { isMany = true }
  fun withAnyName(): Field = apply { isAnyNameAllowed = true }
  fun withNamePattern(pattern: Pattern): Field = apply { namePattern = pattern }
  fun withDefaultRelation(relation: Relation): Field = apply { defaultRelation = relation }
  fun withRelationSpecificType(relation: Relation, type: YamlMetaType): Field = apply { relationTypes[relation] = type }

  fun getType(relation: Relation): YamlMetaType = relationTypes[relation] ?: mainType

  /** The type where the value's shape does not tell the relation (no value yet). */
  val defaultType: YamlMetaType
    get() = getType(defaultRelation ?: when {
      isMany -> Relation.SEQUENCE_ITEM
      mainType is YamlMetaClass -> Relation.OBJECT_CONTENTS
      else -> Relation.SCALAR_VALUE
    })

  fun matchesName(key: String): Boolean = key == name || isAnyNameAllowed || namePattern?.matcher(key)?.matches() == true

  override fun toString(): String = "$name: ${mainType.typeName}"
}
