package com.intellij.docker.composeFile

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.yaml.psi.YAMLFile

/**
 * The refresher's collector: on each (debounced) signal, restarts the highlighting of every open
 * compose file, so that its run markers show the services' new status.
 */
internal class ComposeFileRunLineMarkerProviderRefreshOpenFiles(
  private val refresher: ComposeFileRunLineMarkerProvider.Refresher,
) : suspend (Unit) -> Unit {
  override suspend fun invoke(signal: Unit) = coroutineScope {
    for (virtualFile in refresher.myFileEditorManager.openFiles) {
      // Open files with no PSI file, or whose PSI file is not YAML, are skipped, as are YAML files
      // that are not compose files.
      val psiFile = refresher.myPsiManager.findFile(virtualFile) as? YAMLFile ?: continue
      if (!ComposeFileUtil.isDockerComposeYamlFile(psiFile)) continue
      // Each file restarts in its own child coroutine; coroutineScope returns only after every
      // child finishes, and a failure in one cancels the others.
      launch { ComposeFileRunLineMarkerProviderRefreshFile(refresher, psiFile).invoke(this) }
    }
  }
}
