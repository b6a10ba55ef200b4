/*
 * Opens the Gateway welcome frame and switches it to the Space tab, instead of building a separate
 * connection window. The handle's title is the connection's project name, and the app is not
 * hidden to the tray on start.
 */
package com.intellij.spaceport.gateway.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.spaceport.gateway.spaceport.ui.SpaceportGatewayWelcomeScreenTab
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionData
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class ShowSpaceTabGatewayConnectionHandle(
  lt: LifetimeDefinition,
  private val connectionData: SpaceConnectionData,
) : GatewayConnectionHandle(lt) {
  override fun getTitle(): String = connectionData.projectName
  override fun hideToTrayOnStart(): Boolean = false

  /**
   * Returns a new, empty disposable that owns nothing, so disposing it leaves the welcome frame
   * and tab open.
   */
  override fun customConnectionFrame(): Disposable {
    WelcomeFrame.showNow()
    SpaceportGatewayWelcomeScreenTab.openSpaceTab()
    val disposable = Disposer.newDisposable()
    return disposable
  }
}
