/*
 * Helpers for java.net.http: pick HTTP/1.1 for localhost endpoints, and classify a response by the
 * hundreds digit of its status code.
 */
package com.intellij.spaceport.gateway.client

import com.intellij.util.Url
import java.net.http.HttpClient
import java.net.http.HttpResponse

// Local endpoints are talked to over HTTP/1.1.
fun HttpClient.Builder.setHttpVersion(endpoint: Url): HttpClient.Builder {
  return if (endpoint.toString().startsWith("http://localhost")) {
    version(HttpClient.Version.HTTP_1_1)
  }
  else {
    this
  }
}

/**
 * Integer division keeps the hundreds digit, so 204 / 100 = 2 counts as success.
 */
val <T> HttpResponse<T>.isSuccess: Boolean
  get() = statusCode() / 100 == 2

val <T> HttpResponse<T>.isServerError: Boolean
  get() = statusCode() / 100 == 5
