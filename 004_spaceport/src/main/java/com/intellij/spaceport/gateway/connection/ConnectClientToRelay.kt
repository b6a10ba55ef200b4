package com.intellij.spaceport.gateway.connection

import kotlinx.coroutines.CoroutineScope

private class ConnectClientToRelay(private val connection: RelayStableConnection,
                                   private val thinClient: ThinClientConnection,
                                   private val relayConnection: GatewayRelayConnection) {
    /**
     * Copies only thin client to relay traffic; the opposite direction needs a separate
     * ConnectRelayToClient running alongside.
     */
    suspend operator fun CoroutineScope.invoke(): Unit =
        connection.moveDataFromClientToRelay(thinClient, relayConnection)
}
