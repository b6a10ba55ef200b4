/*
 * Builds the launcher view for a new devcontainer. A server picker and a path field fill the
 * shared deploy context. The build button then runs the builder in the view's lifetime on the IO
 * dispatcher. On success the launcher UI is reset; a failure other than cancellation is shown in
 * an error dialog.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.deploy.DevcontainerInServiceViewGatewayBuilder
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.Messages
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JTextField
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers

/**
 * The view of a new devcontainer: the Docker server and the devcontainer.json it is built from, kept in [context];
 * the button builds it, asks for its backend and connects to it, then the launcher comes back to its main screen.
 */
fun createDeployView(context: DevcontainerDeployContext, project: Project?, lifetime: Lifetime): GatewayConnectorView {
  // With no configured servers a default one is offered, so the list always has an entry for the
  // combo box to show.
  val servers = DockerUtils.getDockerServers().ifEmpty { listOf(DockerUtils.createDefaultDockerServer()) }
  lateinit var serverBox: ComboBox<String>
  lateinit var modelField: JTextField
  val component = panel {
    row { text(DockerGatewayBundle.message("DockerGateway.new.devcontainer")) }
    row(DockerGatewayBundle.message("DevcontainerDeployView.server")) {
      serverBox = comboBox(servers.map { it.name }).component
    }
    row(DockerGatewayBundle.message("DevcontainerDeployView.model")) {
      modelField = textField().align(AlignX.FILL).component
    }
    row {
      button(DockerGatewayBundle.message("DevcontainerDeployView.build")) {
        // The combo box lists the servers' names in the same order as this list, so its index
        // picks the matching server.
        context.server = servers[serverBox.selectedIndex]
        context.modelFile = Path.of(modelField.text.trim())
        lifetime.launch(Dispatchers.IO) {
          try {
            DevcontainerInServiceViewGatewayBuilder(project, context).build()
            GatewayUI.getInstance().reset()
          }
          catch (e: Exception) {
            // Cancellation is rethrown so that ending the lifetime stops the build without an
            // error dialog.
            if (e is CancellationException) throw e
            // Dialogs must open on the UI thread, while this coroutine runs on the IO dispatcher.
            ApplicationManager.getApplication().invokeLater {
              Messages.showErrorDialog(e.message ?: e.toString(), DockerGatewayBundle.message("DockerGateway.new.devcontainer"))
            }
          }
        }
      }
    }
  }.withBorder(JBUI.Borders.empty(20, 24, 0, 24))
  return object : GatewayConnectorView {
    override val component: JComponent = component
  }
}
