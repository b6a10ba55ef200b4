/* Stand-in for the HTTP client framework's multi-valued maps (io.ktor): only the members this project calls. */
package io.ktor.util

interface StringValues {
  fun entries(): Set<Map.Entry<String, List<String>>>
}

fun StringValues.toMap(): Map<String, List<String>> = entries().associate { it.key to it.value }
