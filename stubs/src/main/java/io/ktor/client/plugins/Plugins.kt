/* Stand-in for the HTTP client framework's plug-ins (io.ktor): only the members this project calls. */
package io.ktor.client.plugins

import io.ktor.client.HttpClientConfig
import io.ktor.client.request.HttpMessageBuilder

interface HttpClientPlugin

object HttpTimeout : HttpClientPlugin

object DefaultRequest : HttpClientPlugin {
  /**
   * This stub's builder holds only headers, while Ktor's also holds a default URL, host and port.
   */
  class DefaultRequestBuilder : HttpMessageBuilder {
    override val headers: MutableMap<String, MutableList<String>> = mutableMapOf()
  }
}

fun HttpClientConfig<*>.defaultRequest(block: DefaultRequest.DefaultRequestBuilder.() -> Unit) {
  install(DefaultRequest)
  defaultRequests += block
}
