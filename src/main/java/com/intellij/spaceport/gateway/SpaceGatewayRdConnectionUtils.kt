/*
 * Turns a dev environment into a live relay connection and publishes progress as a StateFlow of
 * RdConnectionStatus: activation, then fetching connection info, then establishing the connection.
 * connectToDevEnv returns that flow at once and does the work in a coroutine launched on a nested
 * lifetime. The nested lifetime also ties closing the client to termination. ensureDevEnvActivated
 * suspends on the workspace flow until DevEnvActivationCheck accepts a value.
 */
package com.intellij.spaceport.gateway

import circlet.rd.api.RdWorkspaceState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.spaceport.gateway.client.SpaceGatewayApi
import com.intellij.spaceport.gateway.client.connectionInfo
import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.client.devEnv
import com.intellij.spaceport.gateway.connection.RelayStableConnection
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.launch
import libraries.coroutines.extra.nested
import runtime.ui

@Suppress("PrivatePropertyName")
object SpaceGatewayRdConnectionUtils {
    internal val LOG = Logger.getInstance(SpaceGatewayRdConnectionUtils::class.java)

    sealed class RdConnectionStatus {
        object DevEnvActivation : RdConnectionStatus()

        object AcquiringConnectionInfo : RdConnectionStatus()

        // Carries the connection's own state flow, so observers can keep following progress after
        // this status stops changing.
        class EstablishingConnection(val connection: StateFlow<RelayStableConnection.RelayConnectionStatus>) : RdConnectionStatus()
    }

    /**
     * This is caught in SpaceConnectionFlow.ensureDevEnvActivated, where the state of the dev env
     * becomes part of the user-facing message.
     */
    internal class UnexpectedDevEnvStateException(val devEnv: RdWorkspace) :
        Exception("Dev env is in state which can't be automatically activated (${devEnv.state})")

    @Deprecated("Left for backward compatibility with old 2023.1 Space releases")
    fun connectToDevEnv(
        lt: Lifetime,
        api: SpaceGatewayApi,
        initialDevEnv: RdWorkspace,

        onClientStarted: () -> Unit,
        onClientClose: () -> Unit,
    ): StateFlow<RdConnectionStatus> {
        val devEnvId = initialDevEnv.id

        /**
         * Starts at DevEnvActivation, and the caller gets the flow before any step has run.
         */
        val status = MutableStateFlow<RdConnectionStatus>(RdConnectionStatus.DevEnvActivation)

        /**
         * A child of lt, so the connection's close callback can end this work without ending the
         * caller's lifetime.
         */
        val connectionLifetime = lt.nested()
        launch(connectionLifetime, ui) {
            // ensuring devEnv and fetching live state from it
            val devEnv = api.devEnv(connectionLifetime, devEnvId)
            ensureDevEnvActivated(api, devEnv)

            status.update { RdConnectionStatus.AcquiringConnectionInfo }

            val connectionInfo = api.connectionInfo(connectionLifetime, devEnvId)

            val connection = RelayStableConnection.createConnection(
                connectionLifetime,
                devEnv,
                connectionInfo,
                onClientStarted,
                onClientClose,
                {
                    // Terminating here runs the onTermination handler below, which closes the
                    // client.
                    connectionLifetime.terminate()
                }
            )

            // Registered only after createConnection returns, so it has a connection to close.
            connectionLifetime.onTermination {
                connection.closeClient()
            }

            status.update { RdConnectionStatus.EstablishingConnection(connection.connectionState) }
        }
        return status
    }

    private suspend fun acquireDevEnvConnectionInfo(api: SpaceGatewayApi, devEnvId: String): RdGatewayConnectionInfo {
        @Suppress("SpellCheckingInspection")
        val throttlingDelay: Long = 3000

        // There is no retry limit: the loop ends only when info arrives or the coroutine is
        // cancelled at delay. For example, info that appears on the third call returns after about
        // 6000 ms of waiting.
        while (true) {
            val connectionInfo = api.rdGatewayConnectionInfo(devEnvId)
            if (connectionInfo != null) {
                return connectionInfo
            }
            delay(throttlingDelay)
        }
    }

    suspend fun ensureDevEnvActivated(
        api: SpaceGatewayApi,
        devEnv: StateFlow<RdWorkspace>,
        onStatusUpdate: (RdWorkspaceState) -> Unit = { },
    ) {
        LOG.info("Awaiting for dev env activation")
        // A StateFlow never completes, so first keeps suspending until a workspace value satisfies
        // the check.
        devEnv.first(DevEnvActivationCheck(onStatusUpdate, api))
    }


}
