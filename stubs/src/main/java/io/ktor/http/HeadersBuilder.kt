/* Stand-in for the HTTP client framework's request headers builder (io.ktor): only the members this project calls. */
package io.ktor.http

/**
 * Header names are case-sensitive in this stub, unlike Ktor's builder, which ignores case.
 */
class HeadersBuilder : LinkedHashMap<String, MutableList<String>>() {
  fun append(name: String, value: String) {
    getOrPut(name) { mutableListOf() } += value
  }
}
