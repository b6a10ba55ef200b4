/*
 * Models one remote dev environment in a list: it exposes the environment's name and branches and
 * runs a Disconnected, Connecting, Connected state machine for opening it. Whether connecting is
 * allowed is derived from the workspace state and copied into the state only while Disconnected.
 * connect() starts a SpaceConnectionFlow on a fresh lifetime taken from connectionLifetimes. For a
 * non-external IDE it also sets Connecting and watches the flow on the UI thread. disconnect()
 * ends that lifetime and returns to Disconnected.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.platform.client.resolve
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.Rd_Workspace
import circlet.workspaces.Workspace

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.connection.SpaceConnectionFlow
import com.intellij.spaceport.gateway.rd.SpaceIdeTypeMapping
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.nested

import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.SequentialLifetimes
import runtime.reactive.derived
import runtime.reactive.mutableProperty
import runtime.reactive.property.map

class SpaceGatewayRdListConnectVm(
    lt: Lifetime,
    internal val space: Workspace,
    private val rdWorkspace: Property<Rd_Workspace>,
    private val context: AbstractSpaceGatewayContext
) {
    /**
     * Not allowed to connect to deleted, deleting or failed workspaces,
     * nor to workspaces scheduled for delayed deletion.
     * */
    private val allowedToConnect = map(lt, rdWorkspace) { workspace ->
        when (workspace.state) {
            // For example, a running workspace with a non-null delayedDeletion maps to false, and
            // a running one without it maps to true.
            RdWorkspaceState.Deleting,
            RdWorkspaceState.Deleted,
            RdWorkspaceState.FailedToStart -> false
            else -> workspace.delayedDeletion == null
        }
    }

    /**
     * Each next() ends the previous connection's lifetime before handing out a new one, so at most
     * one connection flow is alive; clear() ends the current one.
     */
    private val connectionLifetimes = SequentialLifetimes(lt)

    internal val _connectionState: MutableProperty<ConnectionState> = mutableProperty(
        ConnectionState.Disconnected(allowedToConnect.value, null)
    )

    val connectionStatus: Property<ConnectionState> = _connectionState

    init {
        // Connecting and Connected keep their state here; a Disconnected state is rebuilt with the
        // new flag, which also drops any error it held.
        allowedToConnect.forEach(lt) {
            val state = _connectionState.value
            if (state is ConnectionState.Disconnected) {
                _connectionState.value = ConnectionState.Disconnected(it, null)
            }
        }
    }

    val name = lt.derived {
        rdWorkspace.live.name
    }

    sealed class ConnectionState {
        /**
         * Stays false for Connecting and Connected, so connectToIde returns early for a
         * non-external IDE while a connection is already under way.
         */
        open val allowedToConnect: Boolean = false

        data class Disconnected(override val allowedToConnect: Boolean, val error: String?) : ConnectionState()
        data class Connecting(
            val cancelAction: () -> Unit,
            val clientDownloadProgress: Flow<Double> = flowOf(1.0)
        ) : ConnectionState()

        data class Connected(val quitAction: () -> Unit) : ConnectionState()
    }

    val branches: Property<List<DevEnvVscData>> = lt.derived {
        rdWorkspace.live.vcsData.repositories.mapNotNull { repo ->
            val repositoryName = repo.name ?: return@mapNotNull null
            // Repositories that lack a name or a branch status are left out of the list.
            val branch = repo.status?.branch ?: return@mapNotNull null
            DevEnvVscData(repositoryName, branch)
        }
    }

    fun connect() {
        connectToIde()
    }

    private fun connectToIde() {
        // An unknown IDE type gives null here, and null counts as not external.
        val ide = SpaceIdeTypeMapping.getIdeProduct(rdWorkspace.value.ideType)
        val isExternal = ide?.isExternal == true
        if (!isExternal) {
            // external IDEs are launched even when connecting is otherwise not allowed
            if (!_connectionState.value.allowedToConnect) return
        }
        val devEnv = rdWorkspace.value
        // Ends any earlier connection's lifetime, and everything launched on it, before the new
        // flow starts.
        val clientConnectionLifetime = connectionLifetimes.next()

        val project = devEnv.project.resolve()
        val connectionFlow = SpaceConnectionFlow(clientConnectionLifetime.nested(),
                                                 SpaceConnectionData(devEnv.id,
                                                                     devEnv.state,
                                                                     devEnv.number,
                                                                     project.key.key,
                                                                     project.name,
                                                                     space.server,
                                                                     devEnv.ideVersionDetails.build,
                                                                     devEnv.ideType.id,
                                                                     "",
                                                                     null,
                                                                     context),
                                                 { space })

        // The external path leaves _connectionState unchanged, so the entry stays Disconnected.
        if (isExternal) {
            connectionFlow.connectExternal()
        } else {
            // Connecting is set before connect() runs, and its progress flow defaults to a single
            // 1.0.
            _connectionState.value = ConnectionState.Connecting(::disconnect)
            connectionFlow.connect()
            clientConnectionLifetime.launchOnUi {
                observeConnectionState(connectionFlow)
            }
        }
    }

    /**
     * These actions and closeClient all lead to disconnect, so cancelling a download, cancelling a
     * connection and quitting end the same way.
     */
    internal fun cancelDownloadAction(): () -> Unit = ::disconnect

    internal fun cancelConnectingAction(): () -> Unit = ::disconnect

    internal fun connectedAction(): () -> Unit = ::disconnect

    fun closeClient() {
        disconnect()
    }

    private fun disconnect() {
        // Clearing ends the connection flow and its UI observer before the state is reset with the
        // current permission flag and no error.
        connectionLifetimes.clear()
        _connectionState.value = ConnectionState.Disconnected(allowedToConnect.value, null)
    }
}
