/*
 * Maps a connection flow's stages onto this view model's connection state. observeConnectionState
 * feeds each emitted state to handleConnectionState, which stores a ConnectionState and its action
 * in _connectionState. currentSpace returns the view model's space.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.spaceport.gateway.connection.SpaceConnectionFlow
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayRdListConnectVm.ConnectionState
import com.intellij.spaceport.gateway.web.flow.v2.ConnectionStage
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

internal suspend fun SpaceGatewayRdListConnectVm.observeConnectionState(connectionFlow: SpaceConnectionFlow) {
  connectionFlow.connectionState.collectLatest { state ->
    handleConnectionState(state)
  }
}

internal fun SpaceGatewayRdListConnectVm.handleConnectionState(state: SpaceConnectionState) {
  when (val connectionState = state.stage) {
    is ConnectionStage.Connecting -> {
      // Only an Activation state carries client download progress, so only it gets the
      // download-cancel action.
      if (state is SpaceConnectionState.Activation) {
        // Client download progress is exposed as a flow of fractions
        _connectionState.value = ConnectionState.Connecting(cancelDownloadAction(), state.clientDownload.map { it.fraction })
      }
      else {
        _connectionState.value = ConnectionState.Connecting(cancelConnectingAction())
      }
    }
    is ConnectionStage.Connected -> {
      _connectionState.value = ConnectionState.Connected(connectedAction())
    }
    is ConnectionStage.Disconnected -> {
      _connectionState.value = ConnectionState.Disconnected(true, null)
    }
    is ConnectionStage.Failed -> {
      // A failure gives the same Disconnected state as a plain disconnect, adding only the error
      // description.
      _connectionState.value = ConnectionState.Disconnected(true, connectionState.errorDescription)
    }
  }
}

internal suspend fun SpaceGatewayRdListConnectVm.currentSpace() = space
