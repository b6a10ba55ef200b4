// Stands in for the YAML plug-in's number type, with or without negative values.
package org.jetbrains.yaml.meta.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

class YamlNumberType private constructor(private val allowNegative: Boolean) : YamlScalarType("yaml:number") {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val number = scalarValue.textValue.toDoubleOrNull()
    if (number == null || (!allowNegative && number < 0)) holder.registerProblem(scalarValue, "Number value expected")
  }

  companion object {
    private val signed = YamlNumberType(true)
    private val unsigned = YamlNumberType(false)

    @JvmStatic
    fun getInstance(allowNegative: Boolean): YamlNumberType = if (allowNegative) signed else unsigned
  }
}
