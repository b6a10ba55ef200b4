// Stands in for the YAML plug-in's meta type: what a value may be, how it is checked and completed.
package org.jetbrains.yaml.meta.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLValue

abstract class YamlMetaType protected constructor(val typeName: String, val displayName: String = typeName) {
  /** The field a key of a mapping of this type names; null where the key is not expected. */
  open fun findFeatureByName(name: String): Field? = null

  open fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {}

  open fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> = emptyList()

  override fun toString(): String = typeName
}
