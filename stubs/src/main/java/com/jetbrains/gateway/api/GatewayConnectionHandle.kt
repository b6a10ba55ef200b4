// Stand-in for the launcher's connection handle (com.jetbrains.gateway.api.GatewayConnectionHandle): a connection the
// launcher shows until its lifetime ends.
package com.jetbrains.gateway.api

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime

abstract class GatewayConnectionHandle(val lifetime: Lifetime) {
  abstract fun getTitle(): String

  open fun hideToTrayOnStart(): Boolean = true

  /** A frame of the connector's own, shown instead of the launcher's; null when there is none. */
  open fun customConnectionFrame(): Disposable? = null
}
