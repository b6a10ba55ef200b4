// Stand-in for the IDE platform's problem descriptor over one element or a run of siblings.
package com.intellij.codeInspection

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

open class ProblemDescriptorBase(
  val startElement: PsiElement,
  val endElement: PsiElement,
  descriptionTemplate: String,
  fixes: Array<LocalQuickFix>?,
  highlightType: ProblemHighlightType,
  val isAfterEndOfLine: Boolean,
  val textRangeInElement: TextRange?,
  val showTooltip: Boolean,
  val isOnTheFly: Boolean,
) : ProblemDescriptor(startElement, descriptionTemplate, highlightType, fixes ?: emptyArray()) {
  override fun toString(): String = "$descriptionTemplate at ${textRangeInElement?.shiftRight(startElement.textRange.startOffset) ?: startElement.textRange}"
}
