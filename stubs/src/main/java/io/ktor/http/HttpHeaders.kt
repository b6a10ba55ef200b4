/* Stand-in for the HTTP client framework's header names (io.ktor): only the names this project uses. */
package io.ktor.http

object HttpHeaders {
  const val ContentLength = "Content-Length"
  const val ProxyAuthorization: String = "Proxy-Authorization"
}
