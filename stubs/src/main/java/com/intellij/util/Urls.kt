// Stand-in for the IDE's URL factory (com.intellij.util.Urls).
package com.intellij.util

import java.net.URLEncoder

/**
 * Splits the text at its first '?' into a base and a query, and parses nothing else.
 */
object Urls {
  @JvmStatic
  fun newFromEncoded(url: String): Url = UrlImpl(url.substringBefore('?'), url.substringAfter('?', ""))

  private data class UrlImpl(val base: String, val query: String) : Url {
    override fun resolve(subPath: String): Url = copy(base = base.trimEnd('/') + "/" + subPath.trimStart('/'))

    override fun addParameters(parameters: Map<String, String?>): Url = copy(query = (listOf(query).filter { it.isNotEmpty() } +
      parameters.map { (k, v) -> encode(k) + (v?.let { "=" + encode(it) } ?: "") }).joinToString("&"))

    override fun toExternalForm(): String = if (query.isEmpty()) base else "$base?$query"

    override fun toString() = toExternalForm()

    private fun encode(s: String) = URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")
  }
}
