/*
 * Stand-in for the web APIs of the image-registry services (the public hub, GitLab, the hosted service):
 * a small HTTPS server on 127.0.0.1 that answers JSON from the data a test gives it.
 */
package standin.registry

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.net.URI
import javax.net.ssl.SSLContext

/** The accounts' data: one user, and namespace → repository → tags. */
class RegistryData(val username: String, val password: String, val namespaces: Map<String, Map<String, List<String>>>)

abstract class HttpsStandIn(sslContext: SSLContext, port: Int) : AutoCloseable {
  protected val json = jacksonObjectMapper()

  private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
    httpsConfigurator = HttpsConfigurator(sslContext)
    createContext("/") { exchange ->
      val (status, answer) = answer(exchange.requestMethod, exchange.requestURI, exchange.requestHeaders,
                                    exchange.requestBody.readAllBytes().decodeToString())
      val bytes = json.writeValueAsBytes(answer)
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(status, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    start()
  }

  val port: Int
    get() = server.address.port

  /** The status and the value to send as JSON. */
  protected abstract fun answer(method: String, uri: URI, headers: Headers, body: String): Pair<Int, Any>

  protected fun limit(uri: URI, name: String): Int =
    uri.query.orEmpty().split('&').firstOrNull { it.startsWith("$name=") }?.substringAfter('=')?.toInt() ?: Int.MAX_VALUE

  override fun close() = server.stop(0)
}
