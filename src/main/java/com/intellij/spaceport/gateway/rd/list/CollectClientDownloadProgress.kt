/*
 * Shows the client download progress in a status label. The connection state is cast to
 * Connecting. Each progress value from its flow is formatted, together with the workspace state
 * and a DecimalFormat, into the label text.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.RdWorkspaceState

import java.text.DecimalFormat

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectClientDownloadProgress(
  connectionState: SpaceGatewayRdListConnectVm.ConnectionState,
  statusPanel: SpaceGatewayConnectionComponent.StatusPanel,
  state: RdWorkspaceState,
  format: DecimalFormat,
) {
  // Any state other than Connecting fails this cast with ClassCastException, so pass it only while
  // connecting.
  val clientDownloadProgress = (connectionState as SpaceGatewayRdListConnectVm.ConnectionState.Connecting).clientDownloadProgress

  // collectLatest cancels an unfinished handler when a newer value arrives, and suspends until the
  // flow completes or the coroutine is cancelled.
  clientDownloadProgress.collectLatest(downloadProgressCollector(statusPanel, state, format))
}

/**
 * Shows each client download progress value in the row's status line.
 */
internal fun downloadProgressCollector(
  statusPanel: SpaceGatewayConnectionComponent.StatusPanel,
  state: RdWorkspaceState,
  format: DecimalFormat,
): suspend (Double) -> Unit = { progress ->
  statusPanel.statusLabel.text = SpaceGatewayConnectionComponent.connectingStatus(progress, state, format)
}
