package com.intellij.spaceport.gateway.connection

import com.jetbrains.rd.util.lifetime.isAlive

import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineScope

/**
 * Forwards a binary frame to the relay output channel while the connection is alive.
 */
internal class GatewayRelayBinaryFrameForwarder(
    private val connection: GatewayRelayConnection,
    private val data: ByteBuffer,
) : suspend (CoroutineScope) -> Unit {
    /**
     * send may suspend until the channel takes the frame. Liveness is checked only once, before
     * that wait.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A frame that arrives after the lifetime ends is dropped rather than sent, so nothing is
        // queued for a relay that is shutting down.
        if (connection.lifetime.isAlive) connection.relayOutputChannel.send(data)
    }
}
