package com.intellij.spaceport.gateway.connection

import circlet.rd.gateway.sidecar.api.SidecarToGwMessage

import com.jetbrains.rd.util.lifetime.isAlive

import kotlinx.coroutines.CoroutineScope

/**
 * Decodes an assembled text frame and forwards it to the sidecar messages channel while the connection is alive.
 */
internal class GatewayRelayTextFrameForwarder(
    private val connection: GatewayRelayConnection,
    private val assembledData: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The text is decoded only while the connection is alive; once it ends, the frame is discarded
     * without being parsed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Decoding runs before the send, so a malformed message throws here and never reaches the
        // channel.
        if (connection.lifetime.isAlive) connection.sidecarMessages.send(SidecarToGwMessage.decodeFromJson(assembledData))
    }
}
