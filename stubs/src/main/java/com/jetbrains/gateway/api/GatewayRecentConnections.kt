// Stand-in for the launcher's recent-connections tab (com.jetbrains.gateway.api.GatewayRecentConnections).
package com.jetbrains.gateway.api

import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

interface GatewayRecentConnections {
  fun createRecentsView(lifetime: Lifetime): JComponent

  fun getRecentsTitle(): String

  /** Called when the tab is selected. */
  fun updateRecentView()
}
