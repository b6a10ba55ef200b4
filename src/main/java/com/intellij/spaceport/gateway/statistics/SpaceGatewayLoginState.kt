/*
 * Reduces a Space connection status to a small enum that can be logged as a statistics field
 * value.
 */
package com.intellij.spaceport.gateway.statistics

import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus.Connected
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus.Connecting
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus.ConnectingError
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus.Disconnected

internal enum class SpaceGatewayLoginState {
  NOT_LOGGED,
  LOGGING,
  ERROR,
  LOGGED_IN;

  companion object {
    /**
     * The when has no else branch, so adding a new status subtype requires a new branch here.
     */
    fun from(status: SpaceGatewayConnectionStatus): SpaceGatewayLoginState {
      return when (status) {
        // Disconnected is matched as a single value, while the other statuses are matched by type.
        Disconnected -> NOT_LOGGED
        is Connecting -> LOGGING
        is ConnectingError -> ERROR
        is Connected -> LOGGED_IN
      }
    }
  }
}
