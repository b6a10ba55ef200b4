/*
 * Sends HTTP requests through one Ktor client from a proxy-aware factory, with a single timeout
 * applied to the connect, request and socket phases. Every public verb method funnels into
 * httpRequestWithFullResponse, which builds the request, adds the caller's headers, runs a
 * verb-specific block that sets the method and body, and throws RequestException for any status
 * outside 200..299. Most methods return only the body as a String, while httpGetWithHeaders also
 * keeps the response headers. close releases the shared client.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.ProxyAwareHttpClientFactory
import com.intellij.spaceport.gateway.auth.formDataString
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import java.io.IOException

/**
 * timeoutMs is in milliseconds, so the default of 5000 gives each phase up to 5 seconds.
 */
class HttpRequestExecutor(val timeoutMs: Long = 5000) {
  private val myClient: HttpClient = ProxyAwareHttpClientFactory.newClientUsingProxyIfPossible()

  private suspend fun httpRequestWithFullResponse(
    url: String,
    headers: Map<String, String>,
    configure: HttpRequestBuilder.() -> Unit,
  ): HttpResponse {
    val request = HttpRequestBuilder().apply {
      timeout {
        connectTimeoutMillis = timeoutMs
        requestTimeoutMillis = timeoutMs
        socketTimeoutMillis = timeoutMs
      }
      url(url)
    }
    // Caller headers are added before configure runs, so the verb block executes last.
    headers.forEach { (key, value) ->
      request.header(key, value)
    }
    request.configure()
    val response: HttpResponse = myClient.request(request)
    // A status such as 204 passes this check, while 304 or 404 throws before the body is read, and
    // the caller can inspect the response through the exception.
    if (response.status.value !in 200..299) {
      throw RequestException(response)
    }
    return response
  }

  private suspend fun httpRequest(
    url: String,
    headers: Map<String, String>,
    configure: HttpRequestBuilder.() -> Unit,
  ): String = httpRequestWithFullResponse(url, headers, configure).body()

  suspend fun httpPost(
    url: String,
    formParameters: Map<String, String>,
    headers: Map<String, String> = emptyMap()
  ): String = httpPost(url, formDataString(formParameters), headers + FORM_CONTENT_TYPE)

  private suspend fun httpPost(
    url: String,
    content: String,
    headers: Map<String, String> = emptyMap(),
  ): String =
    httpRequest(url, headers) {
      method = HttpMethod.Post
      setBody(content)
    }

  internal suspend fun httpPost(
    url: String,
    content: String,
    header: Pair<String, String>,
  ): String =
    httpPost(url, content, mapOf(header))

  suspend fun httpGet(url: String, headers: Map<String, String> = emptyMap()): String =
    httpRequest(url, headers) {
      method = HttpMethod.Get
    }

  suspend inline fun httpGet(url: String, header: Pair<String, String>): String =
    httpGet(url, mapOf(header))

  suspend fun httpGetWithHeaders(url: String, headers: Map<String, String> = emptyMap()): ResponseWithHeaders {
    val response: HttpResponse = httpRequestWithFullResponse(url, headers) {
      method = HttpMethod.Get
    }
    return ResponseWithHeaders(
      response.headers.toMap(),
      response.body(),
    )
  }

  suspend fun httpDelete(url: String, headers: Map<String, String> = emptyMap()): String =
    httpRequest(url, headers) {
      method = HttpMethod.Delete
    }

  suspend fun httpPut(url: String, content: String, headers: Map<String, String> = emptyMap()): String =
    httpRequest(url, headers) {
      method = HttpMethod.Put
      setBody(content)
    }

  fun close() {
    myClient.close()
  }

  /**
   * The message carries the status code and the request URL.
   */
  class RequestException(
    val httpResponse: HttpResponse,
  ) : IOException("Response code: ${httpResponse.status.value} from url: ${httpResponse.request.url}")

  class ResponseWithHeaders(headers: Map<String, List<String>>, val content: String) {
    // Header names are stored lowercased so that lookups are case-insensitive
    private val headers: Map<String, List<String>> = headers.mapKeys { it.key.lowercase() }
    /**
     * A name that is not present gives an empty list, and header("ETag") also finds a header that
     * was stored as etag.
     */
    fun header(key: String): List<String> = headers[key.lowercase()] ?: emptyList()
  }
}
