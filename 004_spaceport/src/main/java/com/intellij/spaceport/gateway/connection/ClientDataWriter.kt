package com.intellij.spaceport.gateway.connection

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

private class ClientDataWriter(private val counter: AtomicInteger,
                               private val relayConnection: GatewayRelayConnection) {
    suspend operator fun invoke(clientData: ByteBuffer) {
        // The counter is shared and atomic, so numbering stays unique across writers; packet one
        // is 1, not 0.
        val currentCounter = counter.incrementAndGet()
        // Flips the buffer from filling to draining before it is written.
        clientData.flip()
        if (currentCounter == 1) RelayStableConnection.LOG.info("Thin Client -> Relay: read first packet")
        relayConnection.write(clientData)
        if (currentCounter == 1) RelayStableConnection.LOG.info("Thin Client -> Relay: wrote first packet")
        // Logs at every 1000th packet, e.g. counts 1000 and 2000.
        if (currentCounter % 1000 == 0) RelayStableConnection.LOG.info("Thin Client -> Relay: 1000 packets sent")
    }
}
