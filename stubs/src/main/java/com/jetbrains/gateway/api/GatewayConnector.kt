// Stand-in for the launcher's connector extension (com.jetbrains.gateway.api.GatewayConnector): a tile in the
// launcher window, the view it opens and its recent-connections tab.
package com.jetbrains.gateway.api

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import javax.swing.Icon

interface GatewayConnector {
  val connectorId: String
  val icon: Icon
  val title: String
  val actionText: String
  val description: String
  val documentationAction: GatewayConnectorDocumentationPage? get() = null

  fun createView(lifetime: Lifetime): GatewayConnectorView

  fun isAvailable(): Boolean = true

  /** The recent-connections tab; [setContentCallback] replaces what the tab shows. */
  fun getRecentConnections(setContentCallback: (Component) -> Unit): GatewayRecentConnections? = null
}
