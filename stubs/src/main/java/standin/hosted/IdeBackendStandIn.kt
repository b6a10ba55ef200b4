// Stand-in for the IDE backend that runs inside a hosted dev environment: a TCP server on 127.0.0.1 that answers each
// connection with the bytes it gets. The relay stand-in connects to it.
package standin.hosted

import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class IdeBackendStandIn : AutoCloseable {
  private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
  val port: Int get() = server.localPort

  init {
    thread(isDaemon = true, name = "ide-backend-stand-in") {
      while (!server.isClosed) {
        val socket = runCatching { server.accept() }.getOrNull() ?: break
        // Echoes the bytes back unchanged and speaks no protocol.
        thread(isDaemon = true) { socket.use { it.getInputStream().transferTo(it.getOutputStream()) } }
      }
    }
  }

  override fun close() = server.close()
}
