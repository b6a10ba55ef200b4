// Stands in for the YAML plug-in's key-value pair: the key leaf, its text and the value (null when empty).
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl

class YAMLKeyValue(range: TextRange, val key: PsiElement?, val keyText: String, val value: YAMLValue?) :
  YAMLPsiElementImpl(YAMLElementTypes.KEY_VALUE_PAIR, range, listOf(key, value)) {
  val valueText: String get() = (value as? YAMLScalar)?.textValue ?: value?.text ?: ""
}
