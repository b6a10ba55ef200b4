/*
 * Single object that ties the shared gateway code to this plugin's own pieces. Each accessor
 * either looks up a platform service instance on every call (workspace component, connection
 * service, settings, connect manager) or returns a fixed object (icons, message bundle,
 * navigation). Shared code gets all of these through this one object, and the object keeps no
 * state of its own.
 */
package com.intellij.spaceport.gateway.spaceport

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.SpaceportGatewayConnector
import com.intellij.spaceport.gateway.SpaceportGatewayIcons
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.spaceport.devEnv.list.SpaceportGatewayRdConnectManager
import com.jetbrains.gateway.api.GatewayConnector
import javax.swing.Icon

object SpaceportGatewayContext : AbstractSpaceGatewayContext {
  override val contextName = "CodeCanvas"

  override fun workspaceComponent(): SpaceportGatewayWorkspaceComponent =
    SpaceportGatewayWorkspaceComponent.getInstance()

  override fun connectionService(): SpaceportGatewayConnectionService =
    SpaceportGatewayConnectionService.getInstance()

  override fun settings(): SpaceportSettings =
    SpaceportSettings.getInstance()

  override fun rdConnectManager(): SpaceportGatewayRdConnectManager =
    SpaceportGatewayRdConnectManager.getInstance()

  /**
   * An unchecked cast widens the connector's class to the generic GatewayConnector type that the
   * interface signature requires.
   */
  override fun gatewayConnectorClass(): Class<GatewayConnector> =
    SpaceportGatewayConnector::class.java as Class<GatewayConnector>

  override fun icon16(): Icon =
    SpaceportGatewayIcons.Icons.Main_16

  override fun icon64(): Icon =
    SpaceportGatewayIcons.Icons.Main_64

  override fun bundle(): SpaceportGatewayBundle =
    SpaceportGatewayBundle

  override val navigation: SpaceportGatewayNavigation
    get() = SpaceportGatewayNavigation
}
