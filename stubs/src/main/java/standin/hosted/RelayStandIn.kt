// Stand-in for the hosted service's relay: a WebSocket server on 127.0.0.1 that lets in a connection only with the
// Authorization header it was given, sends the sidecar's capabilities once the first bytes come (a message sent
// during the handshake would hold up the launcher's socket), answers pings with pongs, and joins the binary frames of
// each connection to a TCP connection to the IDE backend at [backendPort].
package standin.hosted

import org.java_websocket.WebSocket
import org.java_websocket.drafts.Draft
import org.java_websocket.exceptions.InvalidDataException
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.handshake.ServerHandshakeBuilder
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class RelayStandIn(private val authorization: String, private val backendPort: Int) : AutoCloseable {
  private val backends = ConcurrentHashMap<WebSocket, Socket>()
  private val started = CountDownLatch(1)

  private val server = object : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    override fun onWebsocketHandshakeReceivedAsServer(conn: WebSocket, draft: Draft, request: ClientHandshake): ServerHandshakeBuilder {
      if (request.getFieldValue("Authorization") != authorization) throw InvalidDataException(401, "Unauthorized")
      return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request)
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
      val backend = Socket("127.0.0.1", backendPort)
      backends[conn] = backend
      thread(isDaemon = true, name = "relay-stand-in-backend") {
        val buf = ByteArray(64 * 1024)
        val input = backend.getInputStream()
        while (true) {
          val n = runCatching { input.read(buf) }.getOrDefault(-1)
          if (n < 0 || !conn.isOpen) break
          conn.send(ByteBuffer.wrap(buf.copyOf(n)))
        }
        conn.close()
      }
    }

    override fun onMessage(conn: WebSocket, message: ByteBuffer) {
      val bytes = ByteArray(message.remaining()).also { message.get(it) }
      if (conn.getAttachment<Boolean>() == null) {
        conn.setAttachment(true)
        conn.send("""{"type":"SidecarCapabilities","canReportNetworkLatency":true}""")
      }
      backends[conn]?.getOutputStream()?.write(bytes)
    }

    override fun onMessage(conn: WebSocket, message: String) {
      // Matches only this exact key order and spacing, so differently written Ping JSON gets no
      // Pong.
      val ping = Regex(""""type":"Ping","timestamp":(\d+)""").find(message) ?: return
      conn.send("""{"type":"Pong","timestamp":${ping.groupValues[1]}}""")
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
      backends.remove(conn)?.close()
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
      System.err.println("Relay stand-in: $ex")
    }

    override fun onStart() = started.countDown()
  }

  init {
    server.isReuseAddr = true
    server.start()
    started.await()
  }

  /** The relay's address; any path under it is let in (the launcher adds `/<connection id>`). */
  val link: String get() = "ws://127.0.0.1:${server.port}/relay"

  override fun close() = server.stop(1000)
}
