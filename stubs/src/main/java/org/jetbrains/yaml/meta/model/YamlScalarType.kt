// Stands in for the YAML plug-in's scalar type: a scalar value is checked by validateScalarValue.
package org.jetbrains.yaml.meta.model

import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLValue

abstract class YamlScalarType protected constructor(typeName: String, displayName: String = typeName) : YamlMetaType(typeName, displayName) {
  override fun validateValue(value: YAMLValue, problemsHolder: ProblemsHolder) {
    if (value is YAMLScalar) validateScalarValue(value, problemsHolder)
  }

  open fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {}
}
