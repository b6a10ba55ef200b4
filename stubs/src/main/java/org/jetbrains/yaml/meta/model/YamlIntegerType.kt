// Stands in for the YAML plug-in's integer type, with or without negative values.
package org.jetbrains.yaml.meta.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

class YamlIntegerType private constructor(private val allowNegative: Boolean) : YamlScalarType("yaml:integer") {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    if (!Regex(if (allowNegative) "[-+]?\\d+" else "\\+?\\d+").matches(scalarValue.textValue)) {
      holder.registerProblem(scalarValue, if (allowNegative) "Integer value expected" else "Non-negative integer value expected")
    }
  }

  companion object {
    private val signed = YamlIntegerType(true)
    private val unsigned = YamlIntegerType(false)

    @JvmStatic
    fun getInstance(allowNegative: Boolean): YamlIntegerType = if (allowNegative) signed else unsigned
  }
}
