/* Stand-in for the HTTP client framework's request call (io.ktor): sends the request through the JDK's java.net.http client. */
package io.ktor.client.request

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpStatusCode
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse.BodyHandlers
import java.time.Duration
import kotlinx.coroutines.future.await

suspend fun HttpClient.request(builder: HttpRequestBuilder): HttpResponse {
  val uri = URI.create(builder.urlString)
  val request = HttpRequest.newBuilder(uri).apply {
    method(builder.method.value, builder.bodyText?.let(HttpRequest.BodyPublishers::ofString) ?: HttpRequest.BodyPublishers.noBody())
    (defaultHeaders() + builder.headers).forEach { (name, values) -> values.forEach { header(name, it) } }
    // Only the request timeout is applied here; Ktor's HttpTimeout also applies the connect and
    // socket timeouts.
    builder.timeoutConfig?.requestTimeoutMillis?.let { timeout(Duration.ofMillis(it)) }
  }.build()
  val response = engine.sendAsync(request, BodyHandlers.ofByteArray()).await()
  return HttpResponse(HttpStatusCode(response.statusCode()), Headers(response.headers().map()), uri, response.body())
}
