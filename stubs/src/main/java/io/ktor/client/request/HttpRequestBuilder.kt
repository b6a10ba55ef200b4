/* Stand-in for the HTTP client framework's request builder (io.ktor): only the members this project calls. */
package io.ktor.client.request

import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod

class HttpRequestBuilder : HttpMessageBuilder {
  override val headers: HeadersBuilder = HeadersBuilder()
  var method: HttpMethod = HttpMethod.Get
  internal var urlString: String = ""
  internal var bodyText: String? = null
  internal var timeoutConfig: HttpTimeoutConfig? = null
}

fun HttpRequestBuilder.url(urlString: String) {
  this.urlString = urlString
}

fun HttpRequestBuilder.setBody(body: String) {
  bodyText = body
}
