/* Stand-in for the HTTP client framework's status code (io.ktor): only the members this project calls. */
package io.ktor.http

data class HttpStatusCode(val value: Int)
