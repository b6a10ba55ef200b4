/*
 * A deploy stage that holds the path of the project the backend opens. The field starts with the
 * context's chosen project, else the devcontainer's workspace path, and OK writes it back.
 */
package com.intellij.clouds.docker.gateway.ui.stages

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.ui.utils.DevcontainerDeployStage
import com.intellij.docker.agent.devcontainers.workspacePath
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.JTextField

/** Asks for the project folder in the devcontainer that the backend opens, its workspace folder at first. */
class DevcontainerLocateRemoteProjectPanel : DevcontainerDeployStage {
  private val field = JTextField(30)

  override fun createComponent(context: DevcontainerDeployContext): JComponent {
    // The field is empty when neither the context nor the devcontainer gives a path.
    field.text = context.remoteProject ?: context.hostAccessor?.executor?.devcontainer?.workspacePath.orEmpty()
    return panel { row(DockerGatewayBundle.message("DevcontainerLocateRemoteProjectPanel.project")) { cell(field).align(AlignX.FILL) } }
  }

  override fun applyTo(context: DevcontainerDeployContext) {
    // A blank entry sets the choice to null instead of storing an empty path.
    context.remoteProject = field.text.trim().ifEmpty { null }
  }
}
