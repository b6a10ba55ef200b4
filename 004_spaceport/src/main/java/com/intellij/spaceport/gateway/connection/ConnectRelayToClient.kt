package com.intellij.spaceport.gateway.connection

import kotlinx.coroutines.CoroutineScope

private class ConnectRelayToClient(private val connection: RelayStableConnection,
                                   private val relayConnection: GatewayRelayConnection,
                                   private val thinClient: ThinClientConnection) {
    /**
     * Copies only relay to thin client traffic; pair it with ConnectClientToRelay for a full
     * duplex link.
     */
    suspend operator fun CoroutineScope.invoke(): Unit =
        connection.moveDataFromRelayToClient(relayConnection, thinClient)
}
