/*
 * Sends the shared code's request for the main connector screen to this plugin's welcome-screen
 * tab by opening that tab.
 */
package com.intellij.spaceport.gateway.spaceport

import com.intellij.spaceport.gateway.AbstractSpaceGatewayNavigation
import com.intellij.spaceport.gateway.spaceport.ui.SpaceportGatewayWelcomeScreenTab

object SpaceportGatewayNavigation : AbstractSpaceGatewayNavigation {
  override fun showMainGatewayConnectorScreen() {
    SpaceportGatewayWelcomeScreenTab.openSpaceTab()
  }
}
