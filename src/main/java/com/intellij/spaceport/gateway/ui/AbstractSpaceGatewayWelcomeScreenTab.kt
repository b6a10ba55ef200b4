/*
 * Base welcome-screen tab for the Space connector in Gateway. It returns one shared wrapper panel
 * and refills that panel whenever the connection status changes. Each call to createRecentsView
 * ends the previous nested lifetime and starts a new one under the given lifetime. It then
 * launches a UI coroutine that feeds status values into a ConnectionStatusCollector, which swaps
 * the wrapper's content. Subclasses supply the id and the context members, and openSpaceTab resets
 * the Gateway UI before selecting a tab by id.
 */
package com.intellij.spaceport.gateway.ui

import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.spaceLifetime
import com.intellij.spaceport.gateway.statistics.SpaceGatewayCounterCollector
import com.intellij.util.application
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.welcomeScreen.WELCOME_SCREEN_SELECT_TAB_TOPIC
import com.jetbrains.gateway.welcomeScreen.WelcomeScreenTabSelectionListener
import com.jetbrains.rd.util.lifetime.Lifetime
import libraries.coroutines.extra.LifetimeSource
import libraries.coroutines.extra.nested
import java.awt.Component
import javax.swing.JComponent

abstract class AbstractSpaceGatewayWelcomeScreenTab(
  internal val setContentCallback: (Component) -> Unit
) : GatewayRecentConnections, AbstractSpaceGatewayContext {

  companion object {
    fun openSpaceTab(id: String) {
      GatewayUI.getInstance().reset()
      // Published through a sync publisher on the application message bus, so listeners run before
      // this returns.
      application.messageBus.syncPublisher(WELCOME_SCREEN_SELECT_TAB_TOPIC).selectRecentConnectionsTab(id)
    }
  }


  abstract val id: String

  override fun getRecentsTitle(): String = bundle().message("connector.title")

  /**
   * The same panel is returned from every createRecentsView call; only its children are replaced
   * by ConnectionStatusCollector.
   */
  internal val wrapper: BorderLayoutPanel = BorderLayoutPanel().apply { isOpaque = false }

  private var lifetime: LifetimeSource? = null

  override fun createRecentsView(lifetime: Lifetime): JComponent {
    // Ends the lifetime from the previous call before replacing it, so the status collection
    // launched under the old lifetime does not keep writing into the shared wrapper alongside the
    // new one.
    this.lifetime?.terminate()
    val newLifetime = lifetime.spaceLifetime().nested()
    this.lifetime = newLifetime
    updateWrapper(newLifetime)
    return wrapper
  }

  override fun updateRecentView() {
    // Only records that the tab was selected; the content itself is refreshed by the status flow.
    SpaceGatewayCounterCollector.TAB_SELECTED.log()
  }

  private fun updateWrapper(lifetime: libraries.coroutines.extra.Lifetime) {
    lifetime.launchOnUi {
      // Suspends for as long as the flow is collected, calling the collector once for each status
      // value.
      connectionService().connectionStatus.collect(ConnectionStatusCollector(this@AbstractSpaceGatewayWelcomeScreenTab, lifetime))
    }
  }

  /**
   * backCallback is null when the component is shown for a Connected status, and set when it is
   * opened from the empty screen's connect action.
   */
  internal fun createLoginComponent(lt: libraries.coroutines.extra.Lifetime, backCallback: (() -> Unit)?) : JComponent {
    val component = SpaceGatewayLoginComponent(lt, context, backCallback, setContentCallback)
    component.isOpaque = true
    component.background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
    return component
  }
}
