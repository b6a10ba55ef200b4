/*
 * Implements SpaceGatewayApi against the server's HTTP API with one java.net.http client per
 * instance. Public methods build an endpoint path on top of "$server/api/http" and hand it to
 * getApiCall or postApiCall, which fetch a bearer token and go through apiCall. apiCall sends the
 * request under backoff and turns 5xx replies into SpaceServerException, so they are retried like
 * I/O failures. getApiCall then rejects non-2xx replies and decodes the JSON body into the
 * requested type; restartWorkspace uses the workspace's own API client instead.
 */
package com.intellij.spaceport.gateway.client

import circlet.rd.api.impl.rdWorkspaceService
import circlet.workspaces.Workspace
import com.intellij.openapi.diagnostic.Logger
import com.intellij.spaceport.gateway.auth.SpaceGatewayTokenProvider
import com.intellij.spaceport.gateway.client.data.PR_Project
import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.client.data.UserProfile
import com.intellij.spaceport.gateway.serialization.ResponseUtils
import com.intellij.util.ExceptionUtil
import com.intellij.util.Url
import com.intellij.util.Urls
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.future.await
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonPrimitive
import runtime.async.ExceptionHandler
import runtime.async.backoff

@Suppress("LoggingSimilarMessage")
class SpaceGatewayApiImpl(
  override val server: String,
  private val tokenProvider: SpaceGatewayTokenProvider,
  private val backoffMaxRetries: Int = 3,
  override val space: Workspace
) : SpaceGatewayApi {

  companion object {
    private val LOG = Logger.getInstance(SpaceGatewayApiImpl::class.java)
  }

  /**
   * Shared by all calls of this instance; the HTTP version is chosen from the server URL, so a
   * localhost server gets HTTP/1.1.
   */
  private val client = HttpClient.newBuilder()
    .connectTimeout(Duration.ofSeconds(5))
    .setHttpVersion(Urls.newFromEncoded(server))
    .followRedirects(HttpClient.Redirect.NORMAL)
    .build()

  override suspend fun me(): UserProfile {
    // $fields limits the reply to id, name parts and username; the \$ escape keeps Kotlin from
    // reading it as a string template.
    return getApiCall {
      it.resolve("team-directory").resolve("profiles").resolve("me").addParameters(
        mapOf(
          "\$fields" to "id,name(firstName,lastName),username"
        )
      )
    }
  }

  override suspend fun rdGatewayConnectionInfo(workspaceId: String): RdGatewayConnectionInfo? {
    // Only SerializationException maps to null; a non-2xx reply still throws IOException from
    // getApiCall.
    return try {
      getApiCall {
        it.resolve("rd").resolve("workspaces").resolve("gateway-connection").addParameters(
          mapOf(
            "workspace" to "id:$workspaceId"
          )
        )
      }
    }
    catch (e: SerializationException) {
      // a response that can't be parsed as connection info means there is none
      return null
    }
  }

  override suspend fun rdWorkspace(workspaceId: String): RdWorkspace {
    return getApiCall {
      val fields =
        "externalId,id,name,projectId,vcsData(repoName),number,state,ideType(id)"
      it.resolve("rd").resolve("workspaces").addParameters(
        mapOf("workspace" to "id:$workspaceId", "\$fields" to fields)
      )
    }
  }

  override suspend fun projectInfo(projectId: String): PR_Project {
    return getApiCall {
      val fields = "id,name,key(key)"
      it.resolve("projects").resolve("id:$projectId").addParameters(
        mapOf("\$fields" to fields)
      )
    }
  }

  override suspend fun activateWorkspace(workspaceId: String) {
    // JsonPrimitive quotes and escapes the id string, so the body stays valid JSON whatever
    // workspaceId holds.
    val body = """
      {
          "workspace": ${JsonPrimitive("id:$workspaceId")}
      }
    """.trimIndent()
    postApiCall(body) {
      it.resolve("rd").resolve("workspaces").resolve("activate-workspace")
    }
  }

  override suspend fun restartWorkspace(workspaceId: String) {
    // Goes through the workspace's API client rather than apiCall, so the retry and status
    // handling below don't apply.
    val client = rdWorkspaceService(space.client.api)
    client.restartWorkspace(workspaceId)
  }

  override suspend fun revokeAccess() {
    LOG.info("Revoking access")
    val token = tokenProvider.getToken()
    val refreshId = getRefreshTokenId(token)
    // apiCall is used directly so the status code is logged rather than checked; 5xx replies still
    // throw once retries run out.
    val response = apiCall(token, {
      it.DELETE()
    }, {
      it.resolve("team-directory").resolve("profiles").resolve("oauth-consents").resolve("me")
        .resolve("refresh-tokens").resolve(refreshId)
    })
    LOG.info("Access revoke finished with code: ${response.statusCode()}")
  }

  private suspend fun apiCall(
    token: String?,
    requestCustomizer: (HttpRequest.Builder) -> HttpRequest.Builder,
    urlBuilder: (Url) -> Url
  ): HttpResponse<String> {

    // urlBuilder appends path and query to this base, e.g. me() yields
    // $server/api/http/team-directory/profiles/me with a $fields parameter.
    val apiUrl = urlBuilder(Urls.newFromEncoded("$server/api/http"))

    val requestBuilder = HttpRequest.newBuilder()
      .uri(URI.create(apiUrl.toExternalForm()))
      .header("Content-Type", "application/json")
      .header("Accept", "application/json")
      .header("Authorization", "Bearer $token")
      .timeout(Duration.ofSeconds(10))
    // The customizer sets the method; getApiCall passes identity, which leaves the builder's
    // default GET.
    val request = requestCustomizer(requestBuilder).build()

    // The request is built once and resent on each attempt; the handler returns true to retry or
    // rethrows to end the call.
    return backoff(
      handler = ExceptionHandler { e, attempts ->
        val exceptionAllowedToRetry = ExceptionUtil.causedBy(e, IOException::class.java) ||
                                      ExceptionUtil.causedBy(e, SpaceServerException::class.java)
        // Retrying continues only while attempts < backoffMaxRetries, so with the default 3 a
        // failure reported with attempts = 3 is rethrown.
        if (exceptionAllowedToRetry && attempts < backoffMaxRetries) {
          LOG.info("Retrying the request to $apiUrl due to [${e::class.simpleName}]: ${e.message}, attempt $attempts/$backoffMaxRetries")
          return@ExceptionHandler true
        } else {
          throw e
        }
      }
    ) {
      client.sendAsync(
        request,
        HttpResponse.BodyHandlers.ofString()
      ).await().also {
        // Throwing here routes 5xx replies into the handler above, where SpaceServerException
        // counts as retryable; 4xx replies are returned as they are.
        if (it.isServerError) {
          throw SpaceServerException(it)
        }
      }
    }
  }

  class SpaceServerException(response: HttpResponse<String>) : Exception("Internal server error ${response.statusCode()}, ${response.body()}")
  class SpaceClientException(response: HttpResponse<String>) : Exception("Client error ${response.statusCode()} ${response.body()}")

  /**
   * reified T lets decodeFromString pick the serializer for the caller's return type; noinline is
   * needed because urlBuilder is passed on to apiCall as a value.
   */
  private suspend inline fun <reified T> getApiCall(noinline urlBuilder: (Url) -> Url): T {
    val token = tokenProvider.getToken()
    val response = apiCall(token, { it }, urlBuilder)

    if (!response.isSuccess) {
      // the query part is left out of the message
      val uri = response.request().uri()
      val safeUri = URI(uri.scheme, uri.authority, uri.path, null, null)
      throw IOException("${response.request().method()} $safeUri... failed: [${response.statusCode()}] ${response.body()}")
    }

    /**
     * A decoding failure surfaces as SerializationException, which rdGatewayConnectionInfo turns
     * into null.
     */
    return ResponseUtils.format.decodeFromString(response.body())
  }

  private suspend fun postApiCall(body: String, urlBuilder: (Url) -> Url) {
    val token = tokenProvider.getToken()
    apiCall(token, {
      it.POST(HttpRequest.BodyPublishers.ofString(body))
    }, urlBuilder)
  }

  private fun getRefreshTokenId(accessToken: String?): String {
      // Needs a non-null token with at least two dot-separated parts; the second part is the
      // payload whose refresh_token claim becomes the last path segment in revokeAccess.
      val encodedTokenInfo = accessToken!!.split(".")[1]
      // A JWT payload is base64url, without padding.
      val decodedBytes = Base64.getUrlDecoder().decode(encodedTokenInfo)
      val decodedJson = String(decodedBytes)
      return ResponseUtils.format.decodeFromString<JwtTokenInfo>(decodedJson).refreshToken
    }
}
