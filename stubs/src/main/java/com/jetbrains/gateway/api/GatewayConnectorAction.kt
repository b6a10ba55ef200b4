// Stand-in for the launcher's connector action (com.jetbrains.gateway.api.GatewayConnectorAction): a tile that runs an
// action instead of showing a view.
package com.jetbrains.gateway.api

import javax.swing.JComponent

interface GatewayConnectorAction : GatewayConnectorView {
  fun invoke()

  override val component: JComponent get() = throw UnsupportedOperationException("An action has no view")
}
