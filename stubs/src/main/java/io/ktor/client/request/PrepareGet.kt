/* Stand-in for the HTTP client framework's prepared GET request (io.ktor). */
package io.ktor.client.request

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpStatement

fun HttpClient.prepareGet(urlString: String): HttpStatement = HttpStatement(HttpRequestBuilder().apply { url(urlString) }, this)
