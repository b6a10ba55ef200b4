/* Stand-in for the HTTP client framework's response (io.ktor): only the members this project calls. */
package io.ktor.client.statement

import io.ktor.http.Headers
import io.ktor.http.HttpStatusCode
import java.net.URI

class HttpResponse internal constructor(
  val status: HttpStatusCode,
  val headers: Headers,
  internal val requestUri: URI,
  internal val bodyBytes: ByteArray,
)

class HttpRequest internal constructor(val url: URI)

val HttpResponse.request: HttpRequest
  get() = HttpRequest(requestUri)

/**
 * Always decoded as UTF-8 here, whereas Ktor takes the charset from Content-Type.
 */
fun HttpResponse.bodyAsText(): String = bodyBytes.decodeToString()

fun HttpResponse.readBytes(): ByteArray = bodyBytes

fun HttpResponse.bodyAsChannel(): io.ktor.utils.io.ByteReadChannel = io.ktor.utils.io.ByteReadChannel(bodyBytes)
