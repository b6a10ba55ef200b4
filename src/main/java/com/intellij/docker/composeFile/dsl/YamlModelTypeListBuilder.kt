package com.intellij.docker.composeFile.dsl

import org.jetbrains.yaml.meta.model.YamlMetaType

/**
 * Collects the alternative types of a field, in order: `"build".withTypes { +STRING_TYPE(); +"build".metaClass { … } }`.
 */
@YamlModelDsl
class YamlModelTypeListBuilder {
  /**
   * Keeps the order of addition, and a type added twice appears twice.
   */
  private val types = mutableListOf<YamlMetaType>()

  operator fun YamlMetaType.unaryPlus() {
    types += this
  }

  /**
   * Returns a copy, so adding more types later does not change a list that was already built.
   */
  fun build(): List<YamlMetaType> = types.toList()
}
