/* Stand-in for the HTTP client framework's Content-Length accessor (io.ktor.http). */
package io.ktor.http

import io.ktor.client.statement.HttpResponse

fun HttpResponse.contentLength(): Long? = headers[HttpHeaders.ContentLength]?.toLongOrNull()
