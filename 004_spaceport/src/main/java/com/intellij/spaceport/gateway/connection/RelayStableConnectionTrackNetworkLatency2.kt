package com.intellij.spaceport.gateway.connection

import circlet.rd.gateway.sidecar.api.SidecarToGwMessage

import com.intellij.remoteDev.util.onTerminationOrNow
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

import kotlinx.coroutines.CompletableDeferred

/**
 * Forwards tracker latency to the thin client for as long as connectionLifetime lives, and only if
 * the sidecar reports it can measure latency.
 */
private suspend fun trackNetworkLatencyWhileConnected(
  sidecarCapabilities: CompletableDeferred<SidecarToGwMessage.SidecarCapabilities>,
  connection: RelayStableConnection,
  networkLatencyTracker: NetworkLatencyTracker,
  connectionLifetime: LifetimeDefinition
) {
  val capabilities = sidecarCapabilities.await()
  if (!capabilities.canReportNetworkLatency) return

  RelayStableConnection.LOG.info("Gateway -> Thin Client: Start reporting network latency")

  // The current value is pushed first so the client gets a figure before the next change arrives.
  connection.openedClient.reportNetworkLatency(networkLatencyTracker.latency.value.toInt())
  networkLatencyTracker.latency.advise(connectionLifetime) { latencyMs ->
    connection.openedClient.reportNetworkLatency(latencyMs)
  }

  // Runs immediately if the lifetime already ended, so the stop message is always logged.
  connectionLifetime.onTerminationOrNow {
    RelayStableConnection.LOG.info("Gateway -> Thin Client: Stop reporting network latency")
  }
}
