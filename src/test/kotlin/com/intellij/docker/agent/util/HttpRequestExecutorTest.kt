/*
 * Tests HttpRequestExecutor against a local HttpServer that echoes each request as one line:
 * method, URI, Content-Type, X-Test, Proxy-Authorization and body, with null for any missing
 * header. Each test registers the proxy service first. After every test, stop() resets that
 * service to a direct connection and stops the server, because the registration outlives the test.
 * The same server also acts as the HTTP proxy in the second test.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.ProxyAwareHttpClientFactory.ProxyCredentials
import com.intellij.docker.agent.ProxyAwareHttpClientFactory.ProxyData
import com.intellij.docker.agent.ServicesRegistrar
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class HttpRequestExecutorTest {
  /** Answers every request with what it received; "/missing" gets a 404. Also serves as an HTTP proxy. */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      val body = exchange.requestBody.readAllBytes().decodeToString()
      val seen = "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("Content-Type")} " +
                 "${exchange.requestHeaders.getFirst("X-Test")} ${exchange.requestHeaders.getFirst("Proxy-Authorization")} $body"
      // Gives httpGetWithHeaders a response header to find.
      exchange.responseHeaders.add("X-Answer", "yes")
      val bytes = seen.toByteArray()
      // The body length is sent with the headers, so the client reads exactly that many bytes.
      exchange.sendResponseHeaders(if (exchange.requestURI.path == "/missing") 404 else 200, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    start()
  }
  private val url = "http://127.0.0.1:${server.address.port}"

  @AfterEach
  fun stop() {
    ServicesRegistrar.register(ServicesRegistrar.PROXY_SETTINGS_SERVICE) { ProxyData(Proxy.Type.DIRECT, "127.0.0.1", 0) }
    server.stop(0)
  }

  @Test
  fun `requests of every method, with headers and form data, and a failed one`() = runBlocking {
    ServicesRegistrar.register(ServicesRegistrar.PROXY_SETTINGS_SERVICE) { ProxyData(Proxy.Type.DIRECT, "127.0.0.1", 0) }
    val executor = HttpRequestExecutor()
    // A GET sends no Content-Type, so that field echoes null, and the empty body leaves a trailing
    // space.
    assertEquals("GET /a?x=1 null 1 null ", executor.httpGet("$url/a?x=1", "X-Test" to "1"))
    // The map is sent form-encoded: the space becomes + and the colon and asterisk are
    // percent-encoded.
    assertEquals("POST /p application/x-www-form-urlencoded 2 null grant_type=password&scope=a+b%3A%2A",
                 executor.httpPost("$url/p", mapOf("grant_type" to "password", "scope" to "a b:*"), mapOf("X-Test" to "2")))
    assertEquals("PUT /u null null null {}", executor.httpPut("$url/u", "{}"))
    assertEquals("DELETE /d null null null ", executor.httpDelete("$url/d"))
    val withHeaders = executor.httpGetWithHeaders("$url/h")
    // Header lookup ignores case, and a missing header gives an empty list rather than null.
    assertEquals(listOf("yes"), withHeaders.header("x-ANSWER"))
    assertEquals(emptyList<String>(), withHeaders.header("X-None"))

    // A 404 throws RequestException carrying the response, and its message names the code and the
    // URL.
    val failure = assertThrows<HttpRequestExecutor.RequestException> { runBlocking { executor.httpGet("$url/missing") } }
    assertEquals(404, failure.httpResponse.status.value)
    assertEquals("Response code: 404 from url: $url/missing", failure.message)
  }

  @Test
  fun `requests go through the host's proxy with its credentials`() = runBlocking {
    ServicesRegistrar.register(ServicesRegistrar.PROXY_SETTINGS_SERVICE) {
      ProxyData(Proxy.Type.HTTP, "127.0.0.1", server.address.port) { ProxyCredentials("u", "p") }
    }
    // The request goes to the proxy, so the unresolvable host is never contacted; the echo shows
    // the absolute URI and a Proxy-Authorization header built from the registered credentials.
    assertEquals("GET http://registry.invalid/v2/ null null Basic dTpw ",
                 HttpRequestExecutor().httpGet("http://registry.invalid/v2/"))
  }
}
