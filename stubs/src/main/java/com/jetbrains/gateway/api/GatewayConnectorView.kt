// Stand-in for the launcher's connector view (com.jetbrains.gateway.api.GatewayConnectorView): what the launcher window
// shows when a connector's tile is chosen.
package com.jetbrains.gateway.api

import javax.swing.JComponent

interface GatewayConnectorView {
  val component: JComponent
}
