/*
 * Declares what a Gateway integration must supply, such as its workspace component, connection
 * service, settings, connect manager, navigation, connector class, icons and bundle. It also adds
 * default helpers for opening a dev environment. connectToSpace reuses a live workspace for the
 * normalized server URL or waits for a browser sign-in. loadDevEnv then resolves the environment
 * and its instance type through that workspace's client.
 */
package com.intellij.spaceport.gateway

import circlet.platform.client.resolve
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.rdInstanceTypesService
import circlet.rd.api.impl.rdWorkspaceService
import circlet.rd.api.spaceport.RdInstanceTypeIdentifier
import circlet.workspaces.Workspace
import com.intellij.spaceport.components.AbstractSpaceWorkspaceComponent
import com.intellij.spaceport.components.AbstractSpaceWorkspaceComponent.FocusOnLoginPolicy
import com.intellij.spaceport.gateway.auth.AuthException
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.list.AbstractSpaceGatewayRdConnectManager
import com.intellij.spaceport.settings.AbstractSpaceSettings
import com.jetbrains.gateway.api.GatewayConnector
import runtime.reactive.Property
import runtime.reactive.property

import javax.swing.Icon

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
     * Creates a new connector instance through its no-argument constructor on every call just to
     * read connectorId; reflection throws if no such constructor exists.
     */
    fun connectorId(): String = gatewayConnectorClass().getDeclaredConstructor().newInstance().connectorId

    fun icon16(): Icon

    fun icon64(): Icon

    fun bundle(): SpaceportGatewayBundle

    /**
     * The workspace signed in to [server]: the current one, or a new one through the browser sign-in.
     */
    suspend fun connectToSpace(server: String): Workspace {
        val workspaceComponent = workspaceComponent()
        // Comparing normalized URLs means spelling differences that normalizeUrl removes do not
        // force a new sign-in.
        val normalizedServer = AbstractSpaceWorkspaceComponent.normalizeUrl(server)
        // A workspace whose lifetime has terminated is stale, so it is not reused.
        workspaceComponent.workspace.value?.let { if (it.server == normalizedServer && !it.lifetime.isTerminated) return it }
        workspaceComponent.signInManuallyAndAwait(normalizedServer, FocusOnLoginPolicy.NoFocus) {}
        // If the sign-in finishes without leaving a workspace, this becomes an AuthException.
        return workspaceComponent.workspace.value ?: throw AuthException("Not signed in to $normalizedServer")
    }

    /**
     * The dev environment [id] and whether a compute resource of its instance type has a frozen connection; an
     * unknown environment is an error.
     */
    suspend fun loadDevEnv(space: Workspace, id: String): LoadedDevEnv {
        val devEnv = rdWorkspaceService(space.client.api).getById(id)?.resolve()
                     ?: throw IllegalArgumentException("Unknown dev environment $id")
        // Without an instance type id no lookup runs, and frozen ends up false.
        val instanceType = devEnv.instanceTypeId?.let {
            rdInstanceTypesService(space.client.api).find(RdInstanceTypeIdentifier.InstanceTypeId(it))
        }
        // True as soon as one resource has a connection with frozen set. For resources with no
        // connection, frozen false and frozen true, the result is true. A missing type or resource
        // list gives false.
        val frozen = instanceType?.computeResources?.any { it.connection?.frozen ?: false } ?: false
        return LoadedDevEnv(devEnv, frozen)
    }

    class LoadedDevEnv(val devEnv: Rd_Workspace, val instanceTypeFrozen: Boolean) {
        fun property(): Property<Rd_Workspace> = devEnv.property()
    }
}
