/*
 * Turns each emitted connection status into the component shown in the tab's wrapper panel. A
 * Connected status shows the login component with no back action. Every other status shows the
 * empty welcome component. Its connect action logs statistics and replaces the tab content with a
 * login component that has a back action.
 */
package com.intellij.spaceport.gateway.ui

import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus.Connected
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus.Connecting
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus.ConnectingError
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus.Disconnected
import com.intellij.spaceport.gateway.statistics.GatewayScreen
import com.intellij.spaceport.gateway.statistics.SpaceGatewayCounterCollector
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import kotlinx.coroutines.flow.FlowCollector
import libraries.coroutines.extra.Lifetime

internal class ConnectionStatusCollector(
  private val tab: AbstractSpaceGatewayWelcomeScreenTab,
  private val lifetime: Lifetime,
) : FlowCollector<SpaceGatewayConnectionStatus> {
  override suspend fun emit(connectionStatus: SpaceGatewayConnectionStatus) {
    val component = when (connectionStatus) {
      is Connected -> tab.createLoginComponent(lifetime, null)
      // Disconnected, ConnectingError and Connecting all show the same empty screen.
      Disconnected,
      is ConnectingError,
      is Connecting -> {
        SpaceGatewayWelcomeScreenTabEmptyComponent(tab) {
          SpaceGatewayCounterCollector.CONNECT_CLICKED.log(GatewayScreen.SPACE_WELCOME)
          GatewayUsagesCollector.onConnectLeftClick(tab.gatewayConnectorClass())
          // The back callback logs the current login state and then returns to the main connector
          // screen.
          tab.setContentCallback(tab.createLoginComponent(lifetime) {
            SpaceGatewayCounterCollector.logBackClicked(tab.connectionService())
            tab.navigation.showMainGatewayConnectorScreen()
          })
        }
      }
    }
    // Set for both branches; the login component already received this background in
    // createLoginComponent.
    component.background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
    // Removes the previous status's component before adding the new one, and revalidate plus
    // repaint make Swing lay out and draw the change.
    tab.wrapper.removeAll()
    tab.wrapper.addToCenter(component)
    tab.wrapper.revalidate()
    tab.wrapper.repaint()
  }
}
