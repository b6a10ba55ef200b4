/*
 * Mirrors the workspace component's login state into a StateFlow of SpaceGatewayConnectionStatus
 * for the Gateway UI. The init block subscribes to loginState for the service lifetime and
 * rebuilds the status on every change; a Connected state also builds a fresh SpaceGatewayApi and
 * stores it in api. authorize starts a manual browser sign-in, and its result reaches callers
 * through that same loginState subscription rather than a return value. Manual sign-ins log
 * LOGGED_IN with false, automatic ones with true.
 */
package com.intellij.spaceport.gateway

import circlet.workspaces.Workspace

import com.intellij.spaceport.components.AbstractSpaceWorkspaceComponent
import com.intellij.spaceport.components.AbstractSpaceWorkspaceComponent.FocusOnLoginPolicy
import com.intellij.spaceport.gateway.auth.SpaceGatewayTokenProvider
import com.intellij.spaceport.gateway.client.SpaceGatewayApi
import com.intellij.spaceport.gateway.client.SpaceGatewayApiImpl
import com.intellij.spaceport.gateway.statistics.SpaceGatewayCounterCollector
import com.intellij.spaceport.settings.SpaceLoginState
import com.intellij.spaceport.utils.LifetimedDisposable

import java.awt.Component

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

import libraries.coroutines.extra.launch
import libraries.coroutines.extra.nested

import runtime.ui

/**
 * Follows the login state of the workspace component and exposes it as a [SpaceGatewayConnectionStatus].
 *
 * @see connectionStatus -> connecting status
 * @see authorize -> start connecting and show proper message in gateway page
 */
abstract class AbstractSpaceGatewayConnectionService : LifetimedDisposable by LifetimedDisposable() {
    /**
     * Read-only view of the status, so only this class can change it.
     */
    val connectionStatus: StateFlow<SpaceGatewayConnectionStatus>
        get() = _connectionStatus
    /**
     * Holds Disconnected until loginState first emits.
     */
    private val _connectionStatus: MutableStateFlow<SpaceGatewayConnectionStatus> =
        MutableStateFlow(SpaceGatewayConnectionStatus.Disconnected)

    /**
     * Only the Connected branch writes this, so after a disconnect it still holds the last
     * connected API.
     */
    var api: SpaceGatewayApi? = null

    abstract fun workspaceComponent(): AbstractSpaceWorkspaceComponent

    init {
        val workspaceComponent = workspaceComponent()

        // The subscription ends when this service's lifetime terminates.
        workspaceComponent.loginState.forEach(lifetime) { state ->
            when (state) {
                is SpaceLoginState.Connected -> {
                    val newApi = getApi(state.workspace)
                    api = newApi
                    val newStatus = SpaceGatewayConnectionStatus.Connected(state.server, newApi)
                    _connectionStatus.update { newStatus }
                }
                is SpaceLoginState.Connecting -> {
                    // The cancel closure captures this particular state, so calling it later still
                    // aborts that attempt: automatic login through its own cancel, manual login by
                    // terminating its lifetime.
                    val newStatus =
                        SpaceGatewayConnectionStatus.Connecting(
                            server = state.server,
                            cancel = {
                                when (state) {
                                    is SpaceLoginState.Connecting.AutomaticLogin -> state.cancel()
                                    is SpaceLoginState.Connecting.ManualLogin -> state.lt.terminate()
                                }
                            }
                        )
                    _connectionStatus.update { newStatus }
                }
                is SpaceLoginState.Disconnected -> {
                    // A non-null error becomes ConnectingError so the page can show the message; a
                    // null error means a plain sign-out.
                    val errorMessageTmp = state.error
                    if (errorMessageTmp != null) {
                        val newStatus = SpaceGatewayConnectionStatus.ConnectingError(errorMessageTmp)
                        _connectionStatus.update { newStatus }
                    } else {
                        val newStatus = SpaceGatewayConnectionStatus.Disconnected
                        _connectionStatus.update { newStatus }
                    }
                }
            }
        }

        // Each automatic sign-in signal counts as a login with true, in contrast to the false
        // logged by authorize.
        workspaceComponent.autoSignInSignal.forEach(lifetime) {
            SpaceGatewayCounterCollector.LOGGED_IN.log(true)
        }
    }

    class SpaceGatewayWorkspaceTokenProvider(private val space: Workspace): SpaceGatewayTokenProvider {
        /**
         * Reads a token from the workspace's token source on every call instead of caching one.
         */
        override suspend fun getToken(): String? {
            return space.client.tokenSource.token().accessToken
        }
    }

    /**
     * Server and token come from the passed workspace, while space is the component's current
     * workspace, which must be set here or the !! throws.
     */
    private fun getApi(workspace: Workspace): SpaceGatewayApi {
        val server = workspace.server
        val auth = SpaceGatewayWorkspaceTokenProvider(workspace)
        val workspace = workspaceComponent().workspace.value!!
        val api = SpaceGatewayApiImpl(server, auth, space = workspace)
        return api
    }

    fun authorize(server: String, componentToFocusOnLogin: Component, onLogin: () -> Unit) {
        // A nested lifetime ties the sign-in coroutine to this service, so it stops when the
        // service is disposed.
        val connectLt = lifetime.nested()
        launch(connectLt, ui) {
            workspaceComponent().signInManuallyAndAwait(
                server,
                FocusOnLoginPolicy.FocusFrameWithComponent(componentToFocusOnLogin),
                onLogin
            )
            // Reached only if signInManuallyAndAwait returns normally.
            SpaceGatewayCounterCollector.LOGGED_IN.log(false)
        }
    }

    fun signOut() {
        // The resulting Disconnected status arrives through the loginState subscription.
        workspaceComponent().signOut()
    }
}
