/*
 * Connection states the Gateway page renders; only Connecting carries a cancel action.
 */
package com.intellij.spaceport.gateway

import com.intellij.spaceport.gateway.client.SpaceGatewayApi

/** Actually describes connection status for space app
 *
 */
sealed class SpaceGatewayConnectionStatus {
    object Disconnected: SpaceGatewayConnectionStatus()
    class Connecting(val server: String, val cancel: () -> Unit): SpaceGatewayConnectionStatus()
    /**
     * Holds the message from a failed sign-in.
     */
    class ConnectingError(val error: String): SpaceGatewayConnectionStatus()
    class Connected(val server: String, val api: SpaceGatewayApi): SpaceGatewayConnectionStatus()
}
