package com.intellij.spaceport.gateway.connection

import com.jetbrains.rd.util.lifetime.LifetimeDefinition

import java.nio.channels.SocketChannel
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CompletableDeferred

/**
 * Hands an incoming connection over to the pending requester, if there is one.
 * Otherwise terminates the current requester, closes any previously parked
 * connection and parks this one as the pending connection.
 */
internal class GatewaySocketIncomingConnectionHandler(
    private val pendingConnectionRequest: AtomicReference<CompletableDeferred<Result<SocketChannel>>?>,
    private val channel: GatewaySocketChannel,
    private val currentRequesterLifetime: AtomicReference<LifetimeDefinition?>,
    private val pendingConnection: AtomicReference<SocketChannel?>,
) : suspend (SocketChannel) -> Unit {
    /**
     * Called from the broker's select clause, so it never runs at the same time as the accept
     * clause.
     */
    override suspend fun invoke(connection: SocketChannel) {
        val pendingRequest = pendingConnectionRequest.get()
        if (null != pendingRequest) {
            GatewaySocketChannel.logger.info("connectionBroker - Received a connection on port ${channel.port}, handing it over to the pending requester")
            // The request is completed before the field is cleared; the same deferred is never
            // completed twice by this path.
            pendingRequest.complete(Result.success(connection))
            // currentRequesterLifetime is left set, so the next accept call or unrequested
            // connection ends this requester.
            pendingConnectionRequest.set(null)
        } else {
            GatewaySocketChannel.logger.info("connectionBroker - Received a connection on port ${channel.port}, terminating the current requester, waiting for a new one")
            // With no waiting requester, the newest connection wins: the current requester is
            // ended and any earlier parked connection is closed, so at most one stays parked.
            currentRequesterLifetime.get()?.terminate()
            // Cleared so a later accept call does not terminate the same lifetime again.
            currentRequesterLifetime.set(null)
            pendingConnection.get()?.close()
            pendingConnection.set(connection)
        }
    }
}
