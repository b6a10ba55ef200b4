// Stands in for the YAML plug-in's reference type: a scalar whose value refers to something.
package org.jetbrains.yaml.meta.model

import com.intellij.psi.PsiReference
import org.jetbrains.yaml.psi.YAMLScalar

open class YamlReferenceType(typeName: String, displayName: String = typeName) : YamlScalarType(typeName, displayName) {
  open fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> = PsiReference.EMPTY_ARRAY
}
