/* Stand-in for the HTTP client framework's response headers (io.ktor): names match case-insensitively. */
package io.ktor.http

import io.ktor.util.StringValues
import java.util.TreeMap

class Headers(values: Map<String, List<String>>) : StringValues {
  private val values = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply { putAll(values) }

  override fun entries(): Set<Map.Entry<String, List<String>>> = values.entries

  operator fun get(name: String): String? = values[name]?.firstOrNull()
}
