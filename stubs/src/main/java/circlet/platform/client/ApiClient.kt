// Stand-in for the hosted service SDK's API connection (the `client.api` of a workspace): JSON calls, with the
// workspace's bearer token, to <server>/api/sdk/<service>/<method>. A 401 fails with AuthFailedException, another
// error status with RpcException.
package circlet.platform.client

import circlet.platform.api.oauth.AuthFailedException
import runtime.RpcException
import kotlinx.coroutines.future.await
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

class ApiClient(val server: String, private val token: suspend () -> String) {
  private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()

  suspend fun call(path: String, arguments: JsonObject): JsonElement {
    val request = HttpRequest.newBuilder(URI.create("${server.trimEnd('/')}/api/sdk/$path"))
      .header("Authorization", "Bearer ${token()}").header("Content-Type", "application/json")
      .timeout(Duration.ofSeconds(10)).POST(HttpRequest.BodyPublishers.ofString(arguments.toString())).build()
    val response = http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
    when {
      response.statusCode() == 401 -> throw AuthFailedException("401", response.body())
      response.statusCode() / 100 != 2 -> throw RpcException(response.statusCode(), response.body())
    }
    return json.parseToJsonElement(response.body())
  }

  /** [call]'s answer read as a list of [serializer]'s items. */
  suspend fun <T> list(path: String, serializer: KSerializer<T>, arguments: JsonObject = JsonObject(emptyMap())): List<T> =
    json.decodeFromJsonElement(ListSerializer(serializer), call(path, arguments))

  companion object {
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
  }
}
