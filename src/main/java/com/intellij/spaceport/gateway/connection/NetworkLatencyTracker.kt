package com.intellij.spaceport.gateway.connection

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

/**
 * Gateway server is capable of responding to pings. We send small regular pings and measure round-trip time.
 * If no pong is received for ca. [UNRESPONSIVE_TIMEOUT], we consider the remote server as unresponsive.
 * While a pong is awaited, we keep increasing the measured roundtrip latency each [INCREASE_FREQUENCY],
 * until the ping is finally answered, or [UNRESPONSIVE_TIMEOUT] completes, whichever happens first.
 */
class NetworkLatencyTracker(private val relay: GatewayRelayConnection) {
    companion object {
        val UNRESPONSIVE_TIMEOUT = 5000.toDuration(DurationUnit.MILLISECONDS)
        val PING_DELAY = 500.toDuration(DurationUnit.MILLISECONDS)
        val INCREASE_FREQUENCY = 500.toDuration(DurationUnit.MILLISECONDS)
    }

    private val _latency = Property(-1)
    /**
     * Current measured latency in milliseconds, or -1 if no response is received during last [UNRESPONSIVE_TIMEOUT].
     */
    val latency: IPropertyView<Int>
        get() = _latency

    /**
     * Conflated, so handlePong never suspends; only the newest unread timestamp is kept, older
     * ones are overwritten.
     */
    private val pongs = Channel<Long>(Channel.CONFLATED)

    suspend fun spin() {
        while (true) {
            val pingResult = withTimeoutOrNull(UNRESPONSIVE_TIMEOUT) {
                ping()
            }
            // Null means no matching pong within the timeout; the pending ping is abandoned.
            if (pingResult == null) {
                _latency.value = -1
            }
            delay(PING_DELAY)
        }
    }

    suspend fun handlePong(timestamp: Long) {
        pongs.send(timestamp)
    }

    private suspend fun ping() = coroutineScope {
        val pingTimestamp = System.currentTimeMillis()
        relay.sendPing(pingTimestamp)
        val updateLatencyUntilPongIsReceivedJob = launch {
            updateLatencyUntilPongIsReceived(pingTimestamp)
        }
        // Pongs whose timestamp differs from this ping's are discarded, so a late answer to an
        // earlier ping never ends this wait.
        for (pong in pongs) {
            if (pong == pingTimestamp) break
        }
        // Cancelled before the final write so a late increase cannot overwrite the measured round
        // trip.
        updateLatencyUntilPongIsReceivedJob.cancel()
        _latency.value = (System.currentTimeMillis() - pingTimestamp).toInt()
    }

    internal suspend fun updateLatencyUntilPongIsReceived(pingTimestamp: Long) {
        val prevLatency = _latency.value
        // With no previous measurement the latency stays -1 instead of climbing from an
        // unresponsive state.
        if (prevLatency == -1) return
        while (true) {
            delay(INCREASE_FREQUENCY)
            // Never drops below the previous value, e.g. previous 800 ms and 500 ms elapsed still
            // shows 800.
            _latency.value = maxOf(prevLatency, (System.currentTimeMillis() - pingTimestamp).toInt())
        }
    }
}
