/*
 * Restarts daemon highlighting for one PsiFile within a given coroutine scope, packaged as a
 * suspend function object using the refresher's DaemonCodeAnalyzer.
 */
package com.intellij.docker.composeFile

import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope

internal class ComposeFileRunLineMarkerProviderRefreshFile(
  private val refresher: ComposeFileRunLineMarkerProvider.Refresher,
  private val file: PsiFile,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    refresher.myDaemonCodeAnalyzer.restart(file, scope)
  }
}
