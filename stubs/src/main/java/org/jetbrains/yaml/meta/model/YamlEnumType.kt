// Stands in for the YAML plug-in's enum type: one of the literals, which completion offers.
package org.jetbrains.yaml.meta.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

open class YamlEnumType(typeName: String) : YamlScalarType(typeName) {
  private var literals: List<String> = emptyList()

  fun withLiterals(vararg literals: String): YamlEnumType = apply { this.literals = literals.toList() }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    if (scalarValue.textValue !in literals) holder.registerProblem(scalarValue, "Value should be one of: ${literals.joinToString()}")
  }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> =
    literals.map { LookupElementBuilder.create(it) }
}
