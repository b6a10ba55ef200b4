// Stands in for the YAML plug-in's boolean type: true or false.
package org.jetbrains.yaml.meta.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar

class YamlBooleanType private constructor() : YamlScalarType("yaml:boolean") {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    if (scalarValue.textValue != "true" && scalarValue.textValue != "false") holder.registerProblem(scalarValue, "Value should be true or false")
  }

  companion object {
    private val instance = YamlBooleanType()

    @JvmStatic
    fun getSharedInstance(): YamlBooleanType = instance
  }
}
