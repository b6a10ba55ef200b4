/* Stand-in for the HTTP client framework's body reading (io.ktor): the body as text, the only type this project reads. */
package io.ktor.client.call

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

@Suppress("UNCHECKED_CAST")
suspend inline fun <reified T> HttpResponse.body(): T {
  // Only String bodies here, while Ktor also reads ByteArray and other built-in types.
  check(T::class == String::class) { "only String bodies are read" }
  return bodyAsText() as T
}
