/*
 * Defines the Gateway welcome screen tab for Spaceport recent connections. It gets its context
 * behaviour by delegating to the SpaceportGatewayContext object and passes the content callback to
 * the base tab.
 */
package com.intellij.spaceport.gateway.spaceport.ui

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.SpaceportGatewayIcons
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.ui.AbstractSpaceGatewayWelcomeScreenTab
import java.awt.Component
import javax.swing.Icon

@Suppress("UNUSED")
class SpaceportGatewayWelcomeScreenTab(
  setContentCallback: (Component) -> Unit
) : AbstractSpaceGatewayWelcomeScreenTab(setContentCallback), AbstractSpaceGatewayContext by SpaceportGatewayContext {

  companion object {
    const val ID = "Gateway.Spaceport.Recent.Connections"
    /**
     * Opens the tab through the base-class helper using ID, which is also the tab's id property.
     */
    fun openSpaceTab() {
      AbstractSpaceGatewayWelcomeScreenTab.openSpaceTab(ID)
    }
  }

  override val id: String = ID
  val recentsIcon: Icon = SpaceportGatewayIcons.Icons.Main_16
}
