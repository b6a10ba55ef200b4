package com.intellij.spaceport.gateway.connection

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.CoroutineScope

private class AwaitThinClientConnection(private val connectionLifetime: LifetimeDefinition,
                                        private val connection: RelayStableConnection) {
    /**
     * Runs as a CoroutineScope extension, so callers must invoke it inside a scope; the connection
     * lifetime bounds the wait.
     */
    suspend operator fun CoroutineScope.invoke(): ThinClientConnection {
        return ThinClientConnection.awaitConnection(connectionLifetime, connection.gatewaySocket)
    }
}
