/* Stand-in for the HTTP client framework's prepared request (io.ktor): only the members this project calls. */
package io.ktor.client.statement

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request

class HttpStatement(private val builder: HttpRequestBuilder, private val client: HttpClient) {
  suspend fun execute(): HttpResponse = client.request(builder)

  /**
   * The whole body is read before the block runs; Ktor streams it there instead.
   */
  suspend fun <T> execute(block: suspend (HttpResponse) -> T): T = block(execute())
}
