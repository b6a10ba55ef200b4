/*
 * Stand-in for the HTTP client framework's client (io.ktor): only the members this project calls.
 * Its engine is the JDK's java.net.http client.
 */
package io.ktor.client

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.engine.java.JavaHttpConfig
import java.net.ProxySelector

class HttpClient internal constructor(internal val config: HttpClientConfig<*>) : java.io.Closeable {
  /** The JDK client under this one: the engine's proxy and its own settings (an SSL context) applied. */
  internal val engine: java.net.http.HttpClient by lazy {
    java.net.http.HttpClient.newBuilder().followRedirects(java.net.http.HttpClient.Redirect.NORMAL).apply {
      config.engineConfig.proxy?.let { proxy(ProxyFromEngine(it)) }
      (config.engineConfig as? JavaHttpConfig)?.builderConfigs?.forEach { it() }
    }.build()
  }

  /** Headers that every request gets from the defaultRequest blocks. */
  internal fun defaultHeaders(): Map<String, List<String>> =
    DefaultRequest.DefaultRequestBuilder().apply { config.defaultRequests.forEach { it() } }.headers

  /**
   * Closing does nothing in this stub, while a Ktor client's close releases its engine's
   * resources.
   */
  override fun close() = Unit

  private class ProxyFromEngine(private val proxy: java.net.Proxy) : ProxySelector() {
    override fun select(uri: java.net.URI?): List<java.net.Proxy> = listOf(proxy)
    override fun connectFailed(uri: java.net.URI?, sa: java.net.SocketAddress?, ioe: java.io.IOException?) = Unit
  }
}

fun <T : HttpClientEngineConfig> HttpClient(engineFactory: HttpClientEngineFactory<T>, block: HttpClientConfig<T>.() -> Unit = {}): HttpClient =
  HttpClient(HttpClientConfig(engineFactory.create()).apply(block))

class HttpClientConfig<T : HttpClientEngineConfig> internal constructor(internal val engineConfig: T) {
  internal val defaultRequests = mutableListOf<DefaultRequest.DefaultRequestBuilder.() -> Unit>()

  fun engine(block: T.() -> Unit) {
    engineConfig.block()
  }

  /** Nothing to set up: timeouts and default headers take effect through their own calls. */
  fun install(plugin: HttpClientPlugin) = Unit
}
