package com.intellij.spaceport.gateway.connection

import circlet.rd.gateway.sidecar.api.SidecarToGwMessage

import kotlinx.coroutines.CompletableDeferred

/**
 * Suspends until the sidecar reports its capabilities; the tracker is spun only when latency
 * reporting is supported.
 */
private suspend fun reportLatencyIfCapable(
  sidecarCapabilities: CompletableDeferred<SidecarToGwMessage.SidecarCapabilities>,
  networkLatencyTracker: NetworkLatencyTracker
) {
  val capabilities = sidecarCapabilities.await()
  if (!capabilities.canReportNetworkLatency) return

  networkLatencyTracker.spin()
}
