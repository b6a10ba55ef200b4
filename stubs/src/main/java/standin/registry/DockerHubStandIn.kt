/* Stand-in for the public image hub's web API (login, namespaces, organisations, repositories, tags): see HttpsStandIn. */
package standin.registry

import com.sun.net.httpserver.Headers
import java.net.URI
import java.util.UUID
import javax.net.ssl.SSLContext

/** The user's own namespace is the one named as the user; the others are organisations. Listens on 443 as the hub does. */
class DockerHubStandIn(sslContext: SSLContext, private val data: RegistryData, port: Int = 443) : HttpsStandIn(sslContext, port) {
  private val token = UUID.randomUUID().toString()

  /**
   * Returns one page with no count or next link, unlike the hub's paginated lists.
   */
  private fun results(names: Collection<String>?, limit: Int) =
    if (names == null) 404 to mapOf("detail" to "Not found") else 200 to mapOf("results" to names.take(limit).map { mapOf("name" to it) })

  override fun answer(method: String, uri: URI, headers: Headers, body: String): Pair<Int, Any> {
    if (method == "POST" && uri.path == "/v2/users/login") {
      val credential = json.readTree(body)
      return if (credential["username"]?.asText() == data.username && credential["password"]?.asText() == data.password) 200 to mapOf("token" to token)
      else 401 to mapOf("detail" to "Incorrect authentication credentials.")
    }
    if (headers.getFirst("Authorization") != "Bearer $token") return 401 to mapOf("detail" to "Authentication credentials were not provided.")
    val parts = uri.path.removePrefix("/v2/repositories/").trim('/').split('/')
    val limit = limit(uri, "page_size")
    return when {
      uri.path == "/v2/repositories/namespaces" -> 200 to mapOf("namespaces" to data.namespaces.keys.filter { it == data.username })
      uri.path == "/v2/repositories/orgs" -> results(data.namespaces.keys.filter { it != data.username }, limit)
      parts.size == 1 -> results(data.namespaces[parts[0]]?.keys, limit)
      parts.size == 3 && parts[2] == "tags" -> results(data.namespaces[parts[0]]?.get(parts[1]), limit)
      else -> 404 to mapOf("detail" to "Not found")
    }
  }
}
