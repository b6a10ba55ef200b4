/*
 * Binds a loopback server socket on the first free port of a fixed range and ties its release to a
 * lifetime. occupyPort tries the ports that the shared occupiedPorts set does not hold, on the IO
 * dispatcher, through openRawSocket. The first bound socket is wrapped in a GatewaySocketChannel,
 * and lifetime termination closes it and frees its port.
 */
package com.intellij.spaceport.gateway.connection

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.coroutines.async

import java.net.InetSocketAddress
import java.nio.channels.ServerSocketChannel

import kotlinx.coroutines.Dispatchers

import libraries.klogging.KLoggers

public object GatewaySocketOpener {
    /**
     * Sixteen ports, 10000 through 10015.
     */
    private val defaultPorts: Set<Int> = (10000..10015).toSet()

    private val occupiedPorts = ConcurrentCollectionFactory.createConcurrentSet<Int>()

    internal suspend fun occupyPort(lifetime: LifetimeDefinition): GatewaySocketChannel =
        lifetime.async(Dispatchers.IO) {
            val freePorts = defaultPorts - occupiedPorts
            // The sequence is lazy, so binding stops at the first port that succeeds; a failed
            // bind gives null and the next port is tried.
            freePorts.asSequence().mapNotNull { port ->
                try {
                    // bind to the loopback interface
                    openRawSocket(lifetime, port).also {
                        // The port is recorded only after its bind succeeds.
                        occupiedPorts += port
                    }.let { socket ->
                        GatewaySocketChannel(lifetime, port, socket)
                    }
                } catch (ex: Throwable) {
                    null
                }
            }.firstOrNull() ?: throw IllegalStateException("All ports in ${freePorts} are occupied")
        }.await()

    internal fun openRawSocket(lifetime: LifetimeDefinition, port: Int): ServerSocketChannel = ServerSocketChannel.open()
        .bind(InetSocketAddress("127.0.0.1", port))
        .also { socket ->
            lifetime.onTermination {
                KLoggers.logger(GatewaySocketOpener::class).info { "Shutdown CodeCanvas GW socket channel port=${port}" }
                try {
                    socket.close()
                    occupiedPorts.remove(port)
                } catch (t: Throwable) {
                    KLoggers.logger(GatewaySocketOpener::class).error(t) { "Shutdown CodeCanvas GW socket channel port=${port} FAILED" }
                }
            }
        }
}
