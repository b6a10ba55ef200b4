// Stands in for the IDE's problem descriptor: the element, the message, how it shows, its fixes.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement

open class ProblemDescriptor(
  val psiElement: PsiElement,
  val descriptionTemplate: String,
  val highlightType: ProblemHighlightType,
  val fixes: Array<out LocalQuickFix>,
)
