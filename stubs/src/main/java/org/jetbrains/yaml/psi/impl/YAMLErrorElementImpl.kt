// Stands in for the YAML plug-in's error element: where the parser stopped, and why.
package org.jetbrains.yaml.psi.impl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiErrorElement
import org.jetbrains.yaml.YAMLElementTypes

class YAMLErrorElementImpl(range: TextRange, private val description: String) :
  YAMLPsiElementImpl(YAMLElementTypes.ERROR_ELEMENT, range, emptyList()), PsiErrorElement {
  override fun getErrorDescription(): String = description
}
