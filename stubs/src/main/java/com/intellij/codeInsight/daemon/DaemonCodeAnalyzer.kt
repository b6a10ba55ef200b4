// Stands in for the IDE's highlighting daemon: a restart asks for a file's highlighting (its line
// markers included) to be computed again; the stand-in records each request and hands it to its
// listeners.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.CopyOnWriteArrayList

class DaemonCodeAnalyzer(@Suppress("unused") private val project: Project) {
  val restartListeners = CopyOnWriteArrayList<(PsiFile) -> Unit>()

  fun restart(file: PsiFile, reason: Any) {
    restartListeners.forEach { it(file) }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DaemonCodeAnalyzer = project.getService(DaemonCodeAnalyzer::class.java)
  }
}
