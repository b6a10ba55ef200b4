package com.intellij.spaceport.gateway.ui

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.api.GatewayConnectorView
import libraries.coroutines.extra.LifetimeSource
import javax.swing.JComponent

/**
 * The view the connector's tile opens before the user has signed in: the sign-in page, with a back button to the
 * main connector screen. The page can replace itself through its content callback.
 */
class SpaceGatewayConnectorView(lifetime: LifetimeSource, context: AbstractSpaceGatewayContext) : GatewayConnectorView {
  /**
   * Holds exactly one child at a time; setContent swaps it.
   */
  override val component: JComponent = BorderLayoutPanel()

  init {
    val wrapper = component as BorderLayoutPanel
    // The old child is removed before the new one is added. Swing needs revalidate and repaint
    // after the hierarchy changes.
    val setContent: (java.awt.Component) -> Unit = {
      wrapper.removeAll()
      wrapper.addToCenter(it)
      wrapper.revalidate()
      wrapper.repaint()
    }
    // The back action returns to the main connector screen.
    setContent(SpaceGatewayLoginComponent(lifetime, context, { context.navigation.showMainGatewayConnectorScreen() }, setContent))
  }
}
