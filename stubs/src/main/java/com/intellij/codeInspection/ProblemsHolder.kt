// Stands in for the IDE's problems holder: collects the problems an inspection finds in a file.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class ProblemsHolder(val file: PsiFile, val isOnTheFly: Boolean = false) {
  private val problems = mutableListOf<ProblemDescriptor>()

  val results: List<ProblemDescriptor> get() = problems

  fun registerProblem(psiElement: PsiElement, descriptionTemplate: String, vararg fixes: LocalQuickFix) =
    registerProblem(psiElement, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, *fixes)

  fun registerProblem(psiElement: PsiElement, descriptionTemplate: String, highlightType: ProblemHighlightType, vararg fixes: LocalQuickFix) {
    // Unlike the platform holder, this builds the descriptor directly, without the inspection
    // manager or the on-the-fly flag.
    registerProblem(ProblemDescriptor(psiElement, descriptionTemplate, highlightType, fixes))
  }

  fun registerProblem(problemDescriptor: ProblemDescriptor) {
    problems += problemDescriptor
  }
}
