// Stands in for the YAML plug-in's union type: a value that one of the types accepts.
package org.jetbrains.yaml.meta.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLValue

class YamlAnyOfType private constructor(typeName: String, val subTypes: List<YamlMetaType>) : YamlMetaType(typeName) {
  override fun findFeatureByName(name: String): Field? = subTypes.firstNotNullOfOrNull { it.findFeatureByName(name) }

  /** A scalar is accepted when one scalar type finds nothing in it; else the first one's problems are reported. */
  override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
    if (value !is YAMLScalar) return
    val holders = subTypes.filterIsInstance<YamlScalarType>().map { type ->
      ProblemsHolder(problemsHolder.file).also { type.validateValue(value, it) }
    }
    if (holders.none { it.results.isEmpty() }) holders.firstOrNull()?.results?.forEach(problemsHolder::registerProblem)
  }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> =
    subTypes.flatMap { it.getValueLookups(insertedScalar, completionContext) }

  companion object {
    @JvmStatic
    fun anyOf(typeName: String, vararg types: YamlMetaType): YamlAnyOfType = YamlAnyOfType(typeName, types.toList())
  }
}
