/*
 * Shows a modal dialog for setting up the devcontainer backend, and a registry flag picks which
 * dialog is used. With the flag on, a multistage dialog with one remote project panel is built on
 * the builder's context. With it off, a backend selection dialog is used, and the IDE it returns
 * is stored in that context. A cancelled dialog aborts the calling flow with an exception.
 */
package com.intellij.clouds.docker.gateway.deploy

import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.clouds.docker.gateway.ui.backendSelection.DevcontainerBackendSelectionDialog
import com.intellij.clouds.docker.gateway.ui.stages.DevcontainerLocateRemoteProjectPanel
import com.intellij.clouds.docker.gateway.ui.utils.DevcontainersMultistagePanelDialog
import com.intellij.clouds.docker.gateway.utils.withSpecifiedIde
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.registry.Registry
import kotlinx.coroutines.CoroutineScope

@Suppress("UnstableApiUsage")
internal class DevcontainerInServiceViewGatewayBuilderShowSelectionDialog(
  private val builder: DevcontainerInServiceViewGatewayBuilder,
  private val hostAccessor: DockerHighLevelHostAccessor,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val dialog: DialogWrapper = if (Registry.`is`("devcontainers.use.separate.project.panel")) {
      DevcontainersMultistagePanelDialog(builder.project, builder.context, listOf(DevcontainerLocateRemoteProjectPanel()))
    } else {
      DevcontainerBackendSelectionDialog(builder.project, scope, hostAccessor)
    }
    // The dialog is shown inside a write-intent read action, and the call returns only once the
    // user has closed it.
    val ok = writeIntentReadAction { dialog.showAndGet() }
    if (!ok) throw IllegalStateException("Interrupted by user")
    // Only the backend selection dialog copies its choice back here; the multistage dialog was
    // given the context when it was built.
    if (dialog is DevcontainerBackendSelectionDialog) {
      builder.context.withSpecifiedIde(dialog.selectedIde)
    }
  }
}
