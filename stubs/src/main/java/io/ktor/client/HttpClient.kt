/*
 * Stand-in for the HTTP client framework's client (io.ktor): only the members this project calls.
 * Its engine is the JDK's java.net.http client.
 */
package io.ktor.client

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpClientPlugin

class HttpClient internal constructor(internal val config: HttpClientConfig<*>) : java.io.Closeable {
  override fun close() = Unit
}

fun <T : HttpClientEngineConfig> HttpClient(engineFactory: HttpClientEngineFactory<T>, block: HttpClientConfig<T>.() -> Unit = {}): HttpClient =
  HttpClient(HttpClientConfig(engineFactory.create()).apply(block))

class HttpClientConfig<T : HttpClientEngineConfig> internal constructor(internal val engineConfig: T) {
  internal val plugins = mutableSetOf<HttpClientPlugin>()
  internal val defaultRequests = mutableListOf<DefaultRequest.DefaultRequestBuilder.() -> Unit>()

  fun engine(block: T.() -> Unit) {
    engineConfig.block()
  }

  fun install(plugin: HttpClientPlugin) {
    plugins += plugin
  }
}
