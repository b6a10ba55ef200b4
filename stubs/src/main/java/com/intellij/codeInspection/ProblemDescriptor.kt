// Stand-in for the IDE platform's problem descriptor: a message over a range of PSI.
package com.intellij.codeInspection

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

interface ProblemDescriptor {
  val psiElement: PsiElement
  val descriptionTemplate: String
  val highlightType: ProblemHighlightType
  val textRangeInElement: TextRange?
}
