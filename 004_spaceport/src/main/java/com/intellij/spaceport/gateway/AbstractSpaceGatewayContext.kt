package com.intellij.spaceport.gateway

import com.intellij.spaceport.components.AbstractSpaceWorkspaceComponent
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.list.AbstractSpaceGatewayRdConnectManager
import com.intellij.spaceport.settings.AbstractSpaceSettings
import com.jetbrains.gateway.api.GatewayConnector

import javax.swing.Icon

/**
 * Bundles the per-product services, settings, icons and messages that the shared gateway code
 * works against.
 */
interface AbstractSpaceGatewayContext {
    val contextName: String

    /**
     * Returns this context itself.
     */
    val context: AbstractSpaceGatewayContext
        get() = this

    fun workspaceComponent(): AbstractSpaceWorkspaceComponent

    fun connectionService(): AbstractSpaceGatewayConnectionService

    fun settings(): AbstractSpaceSettings

    fun rdConnectManager(): AbstractSpaceGatewayRdConnectManager

    val navigation: AbstractSpaceGatewayNavigation

    fun gatewayConnectorClass(): Class<GatewayConnector>

    /**
     * Builds a throwaway connector through its no-argument constructor just to read its id; a
     * connector class without one throws here.
     */
    fun connectorId(): String = gatewayConnectorClass().getDeclaredConstructor().newInstance().connectorId

    fun icon16(): Icon

    fun icon64(): Icon

    fun bundle(): SpaceportGatewayBundle
}
