/*
 * Extension helpers that set which YAML shapes a schema Field accepts; each mutates the receiver
 * in place and returns it, so calls chain while building the compose model.
 */
package com.intellij.docker.composeFile.model

import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlStringType

internal fun Field.stringSequence(): Field {
  withDefaultRelation(Field.Relation.OBJECT_CONTENTS)
  withRelationSpecificType(Field.Relation.SEQUENCE_ITEM, YamlStringType.getInstance())
  return this
}

internal fun Field.integerScalar(): Field {
  withRelationSpecificType(Field.Relation.SCALAR_VALUE, YamlIntegerType.getInstance(false))
  return this
}

internal fun Field.booleanScalar(): Field {
  withRelationSpecificType(Field.Relation.SCALAR_VALUE, YamlBooleanType.getSharedInstance())
  return this
}

/**
 * Accepts a single scalar by default, or a sequence of items.
 */
internal fun Field.oneOrMany(): Field {
  withDefaultRelation(Field.Relation.SCALAR_VALUE)
  // Reads the current sequence-item type and pins it explicitly to that relation, after the
  // default has already been switched to scalar values.
  withRelationSpecificType(Field.Relation.SEQUENCE_ITEM, getType(Field.Relation.SEQUENCE_ITEM))
  return this
}

/**
 * Accepts a sequence by default, or a single scalar.
 */
internal fun Field.manyOrOne(): Field {
  // Mirror of oneOrMany: the scalar-value type is pinned after the default becomes sequence items.
  withDefaultRelation(Field.Relation.SEQUENCE_ITEM)
  withRelationSpecificType(Field.Relation.SCALAR_VALUE, getType(Field.Relation.SCALAR_VALUE))
  return this
}
