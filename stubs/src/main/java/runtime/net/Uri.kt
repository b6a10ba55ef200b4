// Stand-in for the hosted service SDK's URI helpers (runtime.net.Uri): the query of a URI and its parameters.
package runtime.net

import java.net.URLDecoder

object Uri {
  class Parameters(private val values: Map<String, List<String>>) {
    operator fun get(name: String): List<String> = values[name].orEmpty()
  }

  /** The part after the first '?' (less a '#' fragment), or null when there is none. */
  fun extractQuery(uri: String): String? = uri.substringAfter('?', "").substringBefore('#').takeIf { '?' in uri }

  fun parseQuery(query: String): Parameters = Parameters(
    query.split('&').filter { it.isNotEmpty() }.groupBy(
      { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) },
      { URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) })
  )
}
