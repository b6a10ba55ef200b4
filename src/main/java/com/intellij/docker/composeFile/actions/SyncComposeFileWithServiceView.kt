/*
 * Toggles whether the Docker Compose YAML file in the action context belongs to the set of files
 * kept in sync with the Services view. update hides the action unless the file is a Compose YAML
 * file. Otherwise it picks the icon and text from the file's current membership. actionPerformed
 * then adds or removes the file's URL. Both read the ComposeFilesSynchronizedWithServiceView
 * instance, checking membership by virtual file but changing it by URL.
 */
package com.intellij.docker.composeFile.actions

import com.intellij.docker.compose.ComposeFilesSynchronizedWithServiceView
import com.intellij.docker.composeFile.ComposeFileUtil
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.yaml.psi.YAMLFile

class SyncComposeFileWithServiceView : DumbAwareAction(), TooltipDescriptionProvider {
  override fun actionPerformed(e: AnActionEvent) {
    val files = ComposeFilesSynchronizedWithServiceView.getInstance()
    // Nothing happens when there is no YAML PSI file or it has no virtual file, and unlike update
    // this path does not check for a Compose file.
    getYAMLFile(e)?.virtualFile?.let { virtualFile ->
      if (files.getFiles().contains(virtualFile)) {
        files.removeFile(virtualFile.url)
      }
      else {
        files.addFile(virtualFile.url)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    val lastYamlFile = getYAMLFile(e)
    if (lastYamlFile == null || !ComposeFileUtil.isDockerComposeYamlFile(lastYamlFile)) {
      e.presentation.isVisible = false
      return
    }
    val synchronizedFiles = ComposeFilesSynchronizedWithServiceView.getInstance().getFiles()

    e.presentation.isVisible = true
    if (synchronizedFiles.contains(lastYamlFile.virtualFile)) {
      e.presentation.icon = AllIcons.Actions.StopRefresh
      e.presentation.text = DockerComposeBundle.message("SyncComposeFileWithServiceView.disable.sync.text")
      // The description is set in both branches so a value from an earlier update is replaced
      // rather than kept.
      e.presentation.description = ""
    }
    else {
      e.presentation.icon = AllIcons.Actions.Refresh
      e.presentation.text = DockerComposeBundle.message("SyncComposeFileWithServiceView.enable.sync.text")
      e.presentation.description = DockerComposeBundle.message("SyncComposeFileWithServiceView.enable.sync.description")
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // BGT runs update off the UI thread, which suits it because update only reads PSI and the
    // synchronized file set.
    return ActionUpdateThread.BGT
  }

  private fun getYAMLFile(e: AnActionEvent): YAMLFile? {
    // This is null when the context has no PSI file or that file is not a YAMLFile.
    return e.getData(CommonDataKeys.PSI_FILE) as? YAMLFile
  }
}
