package com.intellij.spaceport.gateway.connection

import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.net.URI
import kotlinx.coroutines.CoroutineScope

private class ConnectToRelayFunction(private val connectionLifetime: LifetimeDefinition,
                                     private val relayConnectUri: URI,
                                     private val connectionInfo: RdGatewayConnectionInfo) {
    suspend operator fun CoroutineScope.invoke(): GatewayRelayConnection {
        // The relay auth data is sent as the Authorization header; the trailing comma adds no
        // further headers.
        return GatewayRelayConnection.connectToRelay(connectionLifetime, relayConnectUri, mapOf("Authorization" to connectionInfo.relayAuthData),)
    }
}
