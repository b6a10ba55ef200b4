/*
 * Wraps a java.net.http WebSocket to a relay. connectToRelay creates the instance and awaits the
 * handshake, after which write sends binary frames and sendPing sends JSON text frames, with one
 * mutex keeping the two from sending at once. Incoming text is reassembled and handed, along with
 * each binary fragment, to forwarder blocks that run under runBlocking on the listener thread. A
 * close or error terminates the lifetime, whose handlers close the socket and both channels; write
 * and sendPing need connect to have finished, since they dereference the socket with !!.
 */
package com.intellij.spaceport.gateway.connection

import circlet.rd.gateway.sidecar.api.GwToSidecarMessage
import circlet.rd.gateway.sidecar.api.SidecarToGwMessage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.net.ssl.CertificateManager
import com.intellij.util.proxy.CommonProxy
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpTimeoutException
import java.net.http.WebSocket
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CompletionStage
import javax.net.ssl.SSLContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

public class GatewayRelayConnection private constructor(
  internal val lifetime: LifetimeDefinition,
) {

  /**
   * Assigned only in connect, once the handshake completes.
   */
  private var gatewayRelayWebSocket: WebSocket? = null
  /**
   * A WebSocket allows only one outstanding send, so write and sendPing take this lock and await
   * completion before releasing it.
   */
  private val gatewayRelayWebSocketMutex = Mutex()

  /**
   * Rendezvous capacity: a sender suspends until a receiver takes the element.
   */
  public val relayOutputChannel: Channel<ByteBuffer> = Channel(capacity = Channel.RENDEZVOUS)
  public val sidecarMessages: Channel<SidecarToGwMessage> = Channel(capacity = Channel.RENDEZVOUS)

  init {
    // Acts only if the socket was built; after the close frame with status 1000 (normal closure)
    // is sent, abort drops the connection without waiting for the peer's reply.
    lifetime.onTermination {
      gatewayRelayWebSocket?.let { wsToClose ->
        wsToClose.sendClose(1000, "ok")?.thenRun {
          wsToClose.abort()
        }
      }
    }

    // Closing the channels ends any receiver's iteration once the lifetime ends.
    lifetime.onTermination {
      relayOutputChannel.close()
      sidecarMessages.close()
    }
  }

  public suspend fun write(byteBuffer: ByteBuffer) {
    // When output is already closed, the buffer is not sent and only a log line records it.
    if (!gatewayRelayWebSocket!!.isOutputClosed) {
      gatewayRelayWebSocketMutex.withLock {
        gatewayRelayWebSocket!!.sendBinary(byteBuffer, true).await()
      }
    }
    else {
      LOG.info("Try to write to relay, but output is closed")
    }
  }

  public suspend fun sendPing(ts: Long) {
    gatewayRelayWebSocketMutex.withLock {
      gatewayRelayWebSocket!!.sendText(
        GwToSidecarMessage.encodeToJson(GwToSidecarMessage.Ping(ts)), true
      ).await()
    }
  }

  public companion object {
    public suspend fun connectToRelay(
      lifetime: LifetimeDefinition,
      uri: URI,
      headers: Map<String, String>,
    ): GatewayRelayConnection {
      // The constructor registers the termination handlers before connect runs, so a failed or
      // closed connection still reaches them.
      val ws = GatewayRelayConnection(lifetime)
      ws.connect(uri, headers)
      return ws
    }

    private val LOG = Logger.getInstance(GatewayRelayConnection::class.java)
  }

  private suspend fun connect(
    gatewayRelayUri: URI,
    headers: Map<String, String>,
  ) {
    val wsBuilder = createWbSocket(headers)
    try {
      gatewayRelayWebSocket =
        wsBuilder
          .buildAsync(
            gatewayRelayUri,
            object : WebSocket.Listener {
              // Text frames can arrive in parts; they accumulate here until last is true, then the
              // buffer is cleared for the next message.
              private val sb = StringBuilder()

              override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
                sb.append(data)
                if (last) {
                  val assembledData = sb.toString()
                  sb.clear()
                  // runBlocking holds the listener thread until the forwarder finishes; only then
                  // does super.onText request the next frame.
                  runBlocking(block = GatewayRelayTextFrameForwarder(this@GatewayRelayConnection, assembledData))
                }
                return super.onText(webSocket, data, last)
              }

              override fun onBinary(webSocket: WebSocket, data: ByteBuffer, last: Boolean): CompletionStage<*>? {
                // Each binary part is forwarded on its own, whatever the value of last.
                runBlocking(block = GatewayRelayBinaryFrameForwarder(this@GatewayRelayConnection, data))
                return super.onBinary(webSocket, data, last)
              }

              override fun onClose(webSocket: WebSocket?, statusCode: Int, reason: String?): CompletionStage<*>? {
                LOG.info("Relay connection ($gatewayRelayUri) is closed with statusCode: $statusCode, reason: $reason")
                // Terminating the lifetime runs the handlers registered in init.
                lifetime.terminate()
                return super.onClose(webSocket, statusCode, reason)
              }

              override fun onError(webSocket: WebSocket?, error: Throwable?) {
                LOG.info("Relay connection error", error)
                lifetime.terminate()
                super.onError(webSocket, error)
              }
            },
          )
          .await()
    }
    catch (e: HttpTimeoutException) {
      LOG.info("Timeout during relay connection", e)
      throw e
    }
    finally {
      LOG.info("Web socket connection ($gatewayRelayUri) build successfully")
    }
  }

  private fun createWbSocket(headers: Map<String, String>): WebSocket.Builder {
    val sslContext = if (ApplicationManager.getApplication() != null) {
      // if intellij idea plugin
      CertificateManager.getInstance().sslContext
    }
    else {
      // Outside the IDE, a TLS 1.2 context initialized with the default key managers, trust
      // managers and random source.
      SSLContext.getInstance("TLSv1.2").apply { init(null, null, null) }
    }
    val httpClient = HttpClient.newBuilder()
      .sslContext(sslContext)
      .proxy(CommonProxy.getInstance())
      .build()
    val wsBuilder = httpClient.newWebSocketBuilder()
    for ((key, value) in headers) {
      wsBuilder.header(key, value)
    }
    // A handshake not done within 5 seconds fails with HttpTimeoutException, which connect logs
    // and rethrows.
    wsBuilder.connectTimeout(Duration.ofSeconds(5))
    return wsBuilder
  }
}
