// Stand-in for the launcher's manager of linked thin clients (com.jetbrains.gateway.thinClientLink.LinkedClientManager):
// starts the thin-client stand-in ([ThinClientHandle]) on a join link.
package com.jetbrains.gateway.thinClientLink

import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

class LinkedClientManager {
  /** The clients started, the last one last. */
  val clients = CopyOnWriteArrayList<ThinClientHandle>()

  fun startNewClient(lifetime: Lifetime, joinLink: URI, clientVersion: String?, onClientStarted: () -> Unit,
                     beforeRunHooksEnabled: Boolean): ThinClientHandle =
    ThinClientHandle(lifetime, joinLink, onClientStarted).also { clients += it }

  companion object {
    private val instance = LinkedClientManager()
    @JvmStatic
    fun getInstance(): LinkedClientManager = instance
  }
}
