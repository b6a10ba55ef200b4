/* Stand-in for the hosted service's web API (projects, their container packages, images and versions): see HttpsStandIn. */
package standin.registry

import com.sun.net.httpserver.Headers
import java.net.URI
import javax.net.ssl.SSLContext

/**
 * A namespace "abc/images" is the container package repository "images" of the project with the key ABC;
 * each project also has a non-container package. The password is the bearer token.
 */
class SpaceStandIn(sslContext: SSLContext, private val data: RegistryData, port: Int = 0) : HttpsStandIn(sslContext, port) {
  override fun answer(method: String, uri: URI, headers: Headers, body: String): Pair<Int, Any> {
    if (headers.getFirst("Authorization") != "Bearer ${data.password}") return 401 to mapOf("error" to "authentication-required")
    val parts = uri.path.removePrefix("/api/http/").split('/')
    val namespace = if (parts.size > 4) "${parts[1].removePrefix("id:")}/${parts[4].removePrefix("id:")}" else ""
    val images = data.namespaces[namespace]
    return when {
      // Answers an empty object, where the service returns its API model.
      parts == listOf("http-api-model") -> 200 to emptyMap<String, Any>()
      parts == listOf("projects") -> 200 to mapOf("data" to data.namespaces.keys.groupBy { it.substringBefore('/') }.map { (key, namespaces) ->
        mapOf("id" to key, "key" to mapOf("key" to key.uppercase()), "packages" to namespaces.map { ns ->
          mapOf("id" to ns.substringAfter('/'), "name" to ns.substringAfter('/'), "repository" to mapOf("type" to mapOf("id" to "container")))
        } + mapOf("id" to "jars", "name" to "jars", "repository" to mapOf("type" to mapOf("id" to "maven"))))
      })
      images == null -> 404 to mapOf("error" to "not-found")
      parts.size == 6 -> 200 to mapOf("data" to images.keys.map { mapOf("name" to it) })
      parts.size == 8 && parts[7] == "versions" -> 200 to mapOf("data" to images.getValue(parts[6].removePrefix("name:")).map { mapOf("version" to it) })
      else -> 404 to mapOf("error" to "not-found")
    }
  }
}
