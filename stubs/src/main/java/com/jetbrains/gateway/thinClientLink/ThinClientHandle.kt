// Stand-in for a running thin client (com.jetbrains.gateway.thinClientLink.ThinClientHandle): it connects to the local
// port of its join link (then it has started: [onStarted], once), sends [greeting], and prints (and keeps in
// [received]) what comes back. A new join link makes it connect again.
package com.jetbrains.gateway.thinClientLink

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Signal
import java.net.Socket
import java.net.URI
import kotlin.concurrent.thread

class ThinClientHandle(parent: Lifetime, joinLink: URI, private var onStarted: (() -> Unit)? = null) {
  val lifetime = LifetimeDefinition(parent)
  val clientClosed = Signal<Unit>()
  val received = StringBuffer()
  var greeting = "hello from the thin client\n"
  @Volatile var clientPresent = true; private set
  @Volatile var restartNeeded = false; private set
  @Volatile var networkLatency = -1; private set
  @Volatile private var socket: Socket? = null

  init {
    lifetime.onTermination { socket?.close() }
    connect(joinLink)
  }

  private fun connect(joinLink: URI) {
    socket?.close()
    thread(isDaemon = true, name = "thin-client-stand-in") {
      Thread.sleep(300) // a client takes a moment to start
      val s = runCatching { Socket(joinLink.host, joinLink.port) }.getOrElse { println("Thin client: can't connect to $joinLink: $it"); return@thread }
      socket = s
      onStarted?.invoke()
      onStarted = null
      s.getOutputStream().write(greeting.toByteArray())
      val buf = ByteArray(64 * 1024)
      while (true) {
        val n = runCatching { s.getInputStream().read(buf) }.getOrDefault(-1)
        if (n < 0) break
        val text = String(buf, 0, n)
        received.append(text)
        print("Thin client received: $text")
      }
    }
  }

  fun updateJoinLink(joinLink: URI, restart: Boolean) = connect(joinLink)

  fun notifyReconnect() = println("Thin client: reconnecting")

  fun reportNetworkLatency(latencyMs: Int) { networkLatency = latencyMs }

  fun close() {
    clientPresent = false
    lifetime.terminate()
    clientClosed.fire(Unit)
  }
}
