package com.intellij.spaceport.gateway.connection

import circlet.rd.gateway.sidecar.api.SidecarToGwMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

private class ConnectSidecarMessages(private val connection: RelayStableConnection,
                                     private val relayConnection: GatewayRelayConnection,
                                     private val sidecarCapabilities: CompletableDeferred<SidecarToGwMessage.SidecarCapabilities>,
                                     private val networkLatencyTracker: NetworkLatencyTracker) {
    /**
     * Reads sidecar messages from the relay, which may complete the capabilities deferred and feed
     * the latency tracker, both shared with the caller.
     */
    suspend operator fun CoroutineScope.invoke(): Unit =
        connection.handleSidecarMessages(relayConnection, sidecarCapabilities, networkLatencyTracker)
}
