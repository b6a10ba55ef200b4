/* Stand-in for the HTTP client framework's per-request timeouts (io.ktor): the request timeout bounds the whole exchange. */
package io.ktor.client.plugins

import io.ktor.client.request.HttpRequestBuilder

class HttpTimeoutConfig {
  var connectTimeoutMillis: Long? = null
  var requestTimeoutMillis: Long? = null
  var socketTimeoutMillis: Long? = null
}

fun HttpRequestBuilder.timeout(block: HttpTimeoutConfig.() -> Unit) {
  timeoutConfig = HttpTimeoutConfig().apply(block)
}
