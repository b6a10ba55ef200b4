/*
 * Implements the Gateway connector for this plugin: its id, icon, localized texts, docs link and
 * the view shown when it is opened. A shared context object supplies the message bundle, settings,
 * navigation and connection service, and the connection service is requested once at construction.
 * createView returns an action that jumps to the main connector screen when the server settings
 * are enabled. Otherwise it returns a connector view whose lifetime is bridged from the given rd
 * lifetime.
 */
package com.intellij.spaceport.gateway

import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.spaceport.ui.SpaceportGatewayWelcomeScreenTab
import com.intellij.spaceport.gateway.ui.getExploreUrl
import com.intellij.spaceport.gateway.ui.SpaceGatewayConnectorView
import com.intellij.spaceport.gateway.ui.SpaceGatewayExplorePlace
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorAction
import com.jetbrains.gateway.api.GatewayConnectorDocumentationPage
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import javax.swing.Icon

class SpaceportGatewayConnector : GatewayConnector {
  val context = SpaceportGatewayContext

  override val connectorId: String
    get() = "codecanvas.connector"

  override val icon: Icon = SpaceportGatewayIcons.Icons.Main_64

  override val title: String
    get() = context.bundle().message("connector.title")

  override val actionText: String
    get() = context.bundle().message("connector.action.text")

  override val description: String
    get() = context.bundle().message("connector.description")

  override val documentationAction: GatewayConnectorDocumentationPage
    get() = GatewayConnectorDocumentationPage(getExploreUrl(SpaceGatewayExplorePlace.MAIN_GATEWAY))

  /**
   * Example: with serverSettings.enabled set to true, no view component is built, and the returned
   * action only navigates.
   */
  override fun createView(lifetime: Lifetime): GatewayConnectorView {
    return if (userWasConnectedToSpace()) OpenSpaceTabConnectorAction() else SpaceGatewayConnectorView(
      lifetime.spaceLifetime(),
      context
    )
  }

  override fun isAvailable(): Boolean {
    return true
  }

  override fun getRecentConnections(setContentCallback: (Component) -> Unit): GatewayRecentConnections? {
    return SpaceportGatewayWelcomeScreenTab(setContentCallback)
  }

  init {
    // Initialize the connection service
    context.connectionService()
  }

  private inner class OpenSpaceTabConnectorAction : GatewayConnectorAction {
    override fun invoke() {
      context.navigation.showMainGatewayConnectorScreen()
    }
  }

  /**
   * Reads the stored flag on every createView call, so a settings change takes effect the next
   * time a view is created.
   */
  private fun userWasConnectedToSpace(): Boolean = context.settings().serverSettings.enabled
}
