// Stand-in for the IDE platform's problem collector of an inspection run.
package com.intellij.codeInspection

import com.intellij.psi.PsiFile

open class ProblemsHolder(val file: PsiFile, val isOnTheFly: Boolean) {
  private val problems = ArrayList<ProblemDescriptor>()

  val results: List<ProblemDescriptor> get() = problems

  fun registerProblem(descriptor: ProblemDescriptor) {
    problems += descriptor
  }
}
