/*
 * Models each step of connecting to a workspace as a sealed state, and each state passes a coarser
 * ConnectionStage to the base constructor. Several states share the Connecting stage, and all
 * three failure states map to ConnectionStage.Failed.
 */
package com.intellij.spaceport.gateway.web.flow.v2

import circlet.rd.api.RdWorkspaceState

import com.intellij.spaceport.gateway.client.SpaceGatewayApi
import com.intellij.spaceport.gateway.connection.RelayStableConnection

import kotlin.time.Duration

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.jetbrains.annotations.Nls

sealed class SpaceConnectionState(val stage: ConnectionStage) {
  data object Disconnected : SpaceConnectionState(ConnectionStage.Disconnected)

  object Connecting : SpaceConnectionState(ConnectionStage.Connecting)

  /**
   * Reports the same Connecting stage as Connecting, so stage alone cannot tell them apart.
   */
  object Authorising : SpaceConnectionState(ConnectionStage.Connecting)

  /**
   * The two flows are mutable, so download and activation progress can be updated without
   * replacing this state.
   */
  data class Activation(val workspaceStatus: RdWorkspaceState? = null,
                        val clientDownload: MutableStateFlow<ClientDownload>,
                        val activationProgress: MutableStateFlow<ActivationProgress>) : SpaceConnectionState(ConnectionStage.Connecting) {

    data class ClientDownload(
      val aboveProgress: String,
      val belowProgress: String,
      val fraction: Double,
      val error: String?,
    )

    /**
     * startedAt defaults to the current wall-clock milliseconds when the object is built.
     */
    data class ActivationProgress(
      @Nls val progress: String,
      val eta: Duration? = null,
      val startedAt: Long = System.currentTimeMillis(),
    )
  }

  data class Failed(val errorDescription: String,
                    val workspaceLink: String) : SpaceConnectionState(ConnectionStage.Failed(errorDescription, workspaceLink))

  /**
   * Only this failure state passes true as the third argument to ConnectionStage.Failed.
   */
  data class AuthorisationFailed(val errorDescription: String,
                    val workspaceLink: String) : SpaceConnectionState(ConnectionStage.Failed(errorDescription, workspaceLink, true))

  data class ActivationFailed(val errorDescription: String,
                    val workspaceLink: String) : SpaceConnectionState(ConnectionStage.Failed(errorDescription, workspaceLink))

  data class Connected(val api: SpaceGatewayApi,
                       val connectionState: StateFlow<RelayStableConnection.RelayConnectionStatus>) : SpaceConnectionState(ConnectionStage.Connected)
}
