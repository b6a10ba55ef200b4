// Stand-in for the hosted service SDK's HTTP client (runtime.net.Http), on the JDK's java.net.http: form posts that
// answer with their status and body.
package runtime.net

import kotlinx.coroutines.future.await
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

class Http(private val client: HttpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()) {
  class Response(val status: Int, val body: String)

  suspend fun postForm(url: String, form: Map<String, String?>, headers: Map<String, String> = emptyMap()): Response {
    val body = form.filterValues { it != null }.entries.joinToString("&") { (k, v) ->
      URLEncoder.encode(k, Charsets.UTF_8) + "=" + URLEncoder.encode(v, Charsets.UTF_8)
    }
    val request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10))
      .header("Content-Type", "application/x-www-form-urlencoded")
      .apply { headers.forEach { (k, v) -> header(k, v) } }
      .POST(HttpRequest.BodyPublishers.ofString(body)).build()
    val response = client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
    return Response(response.statusCode(), response.body())
  }
}
