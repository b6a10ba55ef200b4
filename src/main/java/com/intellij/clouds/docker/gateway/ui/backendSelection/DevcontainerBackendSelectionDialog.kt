package com.intellij.clouds.docker.gateway.ui.backendSelection

import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.gateway.ssh.IdeWithStatus
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Asks which IDE is the devcontainer's backend: the IDEs load in [scope] while the dialog shows, with the one its
 * customizations name preselected.
 */
class DevcontainerBackendSelectionDialog(
  project: Project?,
  scope: CoroutineScope,
  hostAccessor: DockerHighLevelHostAccessor,
) : DialogWrapper(project) {
  private val component = DevcontainerBackendSelectionComponent()

  val selectedIde: IdeWithStatus get() = component.getSelectedIde()

  init {
    // DialogWrapper needs init() called in the constructor to build its panel.
    init()
    // Loading runs in scope after init, so the dialog shows at once. Cancelling scope stops the
    // loading.
    scope.launch { component.awaitInitialization(hostAccessor, hostAccessor.executor.devcontainer) }
  }

  override fun createCenterPanel(): JComponent = panel { component.installTo(this) }
}
