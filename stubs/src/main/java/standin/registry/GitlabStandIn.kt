/* Stand-in for GitLab's web API (projects and their container registry): see HttpsStandIn. */
package standin.registry

import com.sun.net.httpserver.Headers
import java.net.URI
import javax.net.ssl.SSLContext

/** Each namespace is a project (id: its place from 1); the password is the private token. */
class GitlabStandIn(sslContext: SSLContext, private val data: RegistryData, port: Int = 0) : HttpsStandIn(sslContext, port) {
  private val projects = data.namespaces.keys.toList()

  override fun answer(method: String, uri: URI, headers: Headers, body: String): Pair<Int, Any> {
    if (headers.getFirst("PRIVATE-TOKEN") != data.password) return 401 to mapOf("message" to "401 Unauthorized")
    val parts = uri.path.removePrefix("/api/v4/projects").trim('/').split('/')
    val project = parts[0].toIntOrNull()?.let { projects.getOrNull(it - 1) }
    val repositories = project?.let { data.namespaces.getValue(it).keys.toList() }
    // Without per_page this stub returns every item, and the project list ignores per_page
    // altogether, unlike GitLab, which pages results at 20 by default.
    val limit = limit(uri, "per_page")
    return when {
      parts == listOf("") -> 200 to projects.mapIndexed { i, path -> mapOf("id" to i + 1, "path_with_namespace" to path, "name" to path.substringAfterLast('/')) }
      repositories == null -> 404 to mapOf("message" to "404 Project Not Found")
      parts.drop(1) == listOf("registry", "repositories") ->
        200 to repositories.take(limit).mapIndexed { i, name -> mapOf("id" to parts[0].toInt() * 1000 + i, "path" to "$project/$name", "name" to name) }
      parts.size == 5 && parts[4] == "tags" ->
        200 to data.namespaces.getValue(project)[repositories[parts[3].toInt() % 1000]]!!.take(limit).map { mapOf("name" to it) }
      else -> 404 to mapOf("message" to "404 Not Found")
    }
  }
}
