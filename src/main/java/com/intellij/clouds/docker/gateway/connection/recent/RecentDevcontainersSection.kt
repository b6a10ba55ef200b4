/*
 * Builds a Swing section listing one Docker server's devcontainers. On construction it shows a
 * loading label. It then launches a listing on the IO dispatcher, tied to the given lifetime,
 * through a temporary agent connection. The resulting rows, an empty-list label or a red error
 * label replace the loading label on the EDT. Only rows ever changes, while component wraps it
 * under the optional title. The list is fetched once, and nothing refreshes it later.
 */
package com.intellij.clouds.docker.gateway.connection.recent

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.presentableName
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.util.ui.JBFont
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import java.awt.Color
import java.awt.Component
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The devcontainers of one Docker server in the recent connections view: its name as a title when it is one of
 * [multiple] servers, then a row per devcontainer (name, state, where its devcontainer.json is), listed from the engine
 * when the section is made.
 */
class RecentDevcontainersSection(
  private val lifetime: Lifetime,
  private val project: Project?,
  private val setContentCallback: (Component) -> Unit,
  private val name: String,
  private val dockerServer: RemoteServer<DockerCloudConfiguration>,
  private val multiple: Boolean,
) {
  /**
   * Non-opaque so the parent's background shows through. show() swaps only its children.
   */
  private val rows = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS); isOpaque = false }

  val component: JComponent = JPanel().apply {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    isOpaque = false
    // The qualified this@ is needed because, inside apply, a bare name would resolve to the
    // JPanel's own name property.
    if (multiple) add(JLabel(this@RecentDevcontainersSection.name).apply { font = JBFont.h3().asBold() })
    add(rows)
  }

  init {
    // Shown synchronously so the section is not blank while the engine is queried.
    show(listOf(JLabel(DockerGatewayBundle.message("DockerGateway.loading"))))
    // Terminating the lifetime cancels a listing that has not finished.
    lifetime.launch(Dispatchers.IO) {
      val labels = try {
        // An empty result becomes a single message label instead of an empty panel.
        listDevcontainers().map(::devcontainerRow).ifEmpty { listOf(JLabel(DockerGatewayBundle.message("RecentDevcontainersSection.empty"))) }
      }
      catch (e: Exception) {
        // Any exception from connecting or listing becomes one red label, with toString used when
        // the message is null.
        listOf(JLabel(DockerGatewayBundle.message("RecentDevcontainersSection.error", e.message ?: e.toString())).apply { foreground = Color.RED })
      }
      // Swing components may only be changed on the EDT, hence the switch back before show().
      withContext(Dispatchers.EDT) { show(labels) }
    }
  }

  /** The engine's containers that are devcontainers. */
  private suspend fun listDevcontainers(): List<Devcontainer> =
    DockerUtils.onTemporaryAgentConnection(DockerAgentConfig(dockerServer.configuration.apiUrl)) {
      // If obtainContainers fails, the exception reaches the error label. A container whose lookup
      // fails, or that is not a devcontainer, is silently dropped.
      obtainContainers().getOrThrow().mapNotNull { findContainer(it.containerId).getOrNull()?.asDevcontainer() }
    }

  private fun devcontainerRow(devcontainer: Devcontainer): JComponent {
    val container = devcontainer.agentContainer
    // The fallback order is presentable name, then the container name without Docker's leading
    // slash ("/my_app" becomes "my_app"), then the first 12 characters of the id.
    val title = devcontainer.presentableName ?: container.containerName?.removePrefix("/") ?: devcontainer.containerId.take(12)
    // The sources-path label is preferred over the devcontainer.json label. When neither is
    // present, the result is empty.
    val source = (container.containerLabels[Devcontainer.IDEA_DEVCONTAINER_SOURCES_PATH_LABEL]
                  ?: container.containerLabels[Devcontainer.IDEA_DEVCONTAINER_JSON_FILE_PATH_LABEL]).orEmpty()
    // The state is empty when the container has no info.
    return JLabel("<html><b>$title</b> ${container.info?.state?.status.orEmpty()}<br><font color=gray>$source</font></html>")
  }

  /**
   * The children are replaced wholesale. revalidate and repaint are both needed for the new layout
   * to appear.
   */
  private fun show(components: List<JComponent>) {
    rows.removeAll()
    components.forEach(rows::add)
    rows.revalidate()
    rows.repaint()
  }
}
