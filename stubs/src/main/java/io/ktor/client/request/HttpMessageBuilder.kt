/* Stand-in for the HTTP client framework's request builders (io.ktor): only the members this project calls. */
package io.ktor.client.request

interface HttpMessageBuilder {
  val headers: MutableMap<String, MutableList<String>>
}

fun HttpMessageBuilder.header(key: String, value: Any?) {
  value?.let { headers.getOrPut(key) { mutableListOf() } += it.toString() }
}
