/*
 * Stand-in for the HTTPS addresses dev container features are fetched from (an OCI registry of
 * features, a web server holding devcontainer-feature-<id>.tgz files): an HTTPS server on 127.0.0.1
 * that passes /v2/… on to a local plain-HTTP registry and serves the files of a folder.
 */
package standin.features

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse.BodyHandlers
import java.nio.file.Files
import java.nio.file.Path
import javax.net.ssl.SSLContext

class FeatureServerStandIn(sslContext: SSLContext, private val files: Path, private val registry: String = "http://127.0.0.1:5000", port: Int = 0) : AutoCloseable {
  private val client = HttpClient.newHttpClient()

  private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
    httpsConfigurator = HttpsConfigurator(sslContext)
    // Each request goes on as a GET with only its Accept headers, whatever its method; a registry
    // answers HEAD without a body.
    createContext("/v2/") { exchange ->
      val request = HttpRequest.newBuilder(URI.create(registry + exchange.requestURI))
        .apply { exchange.requestHeaders["Accept"]?.forEach { header("Accept", it) } }.build()
      val response = client.send(request, BodyHandlers.ofByteArray())
      response.headers().firstValue("Content-Type").ifPresent { exchange.responseHeaders.add("Content-Type", it) }
      reply(exchange, response.statusCode(), response.body())
    }
    createContext("/") { exchange ->
      val file = files.resolve(exchange.requestURI.path.trimStart('/')).normalize()
      if (file.startsWith(files) && Files.isRegularFile(file)) reply(exchange, 200, Files.readAllBytes(file))
      else reply(exchange, 404, "not found".toByteArray())
    }
    start()
  }

  val port: Int
    get() = server.address.port

  private fun reply(exchange: HttpExchange, status: Int, body: ByteArray) {
    exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    exchange.responseBody.use { it.write(body) }
  }

  override fun close() = server.stop(0)
}
