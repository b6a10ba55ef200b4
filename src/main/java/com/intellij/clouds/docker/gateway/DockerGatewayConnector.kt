/*
 * Describes the dev-container connector to the launcher: identity and tile texts, a deploy view
 * each time the tile is opened, and a recent-connections tab. The title, action and description
 * getters look up the bundle on every read instead of caching the text.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.clouds.docker.gateway.connection.recent.DevcontainersRecentConnections
import com.intellij.clouds.docker.gateway.ui.createDeployView
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import javax.swing.Icon

/** The launcher's dev-container connector: its tile opens the view of a new devcontainer; its tab lists the devcontainers. */
class DockerGatewayConnector : GatewayConnector {
  override val connectorId: String get() = "docker.connector"
  override val icon: Icon get() = DockerGatewayIcons.DevContainers
  override val title: String get() = DockerGatewayBundle.message("DockerGateway.connector.title")
  override val actionText: String get() = DockerGatewayBundle.message("DockerGateway.connector.action")
  override val description: String get() = DockerGatewayBundle.message("DockerGateway.connector.description")

  /**
   * Each call makes a new deploy context, so a view never inherits the server, file or backend
   * chosen in an earlier view.
   */
  override fun createView(lifetime: Lifetime): GatewayConnectorView = createDeployView(DevcontainerDeployContext.create(), null, lifetime)

  /**
   * The callback is passed through so the recents view can replace its own tab's content.
   */
  override fun getRecentConnections(setContentCallback: (Component) -> Unit): GatewayRecentConnections =
    DevcontainersRecentConnections(null, setContentCallback)
}
