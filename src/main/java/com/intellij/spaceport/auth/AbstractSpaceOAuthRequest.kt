package com.intellij.spaceport.auth

import circlet.common.oauth.OAuthClientConfig
import circlet.platform.api.ClientType
import circlet.platform.api.oauth.OAuthTokenResponse
import circlet.platform.workspaces.WorkspaceConfiguration
import kotlinx.coroutines.CompletableDeferred
import java.net.URLEncoder

/**
 * One browser sign-in: the authorize address, and the token the redirect back to [redirectUri] brings.
 */
abstract class AbstractSpaceOAuthRequest(val wsConfig: WorkspaceConfiguration, val clientConfig: OAuthClientConfig) {
  /**
   * Only the first registered redirect address is used; an empty list throws here, at
   * construction.
   */
  val redirectUri: String = clientConfig.redirectURIs.first()

  val authorizationUrl: String get() = wsConfig.codeFlowURL(redirectUri)

  internal val result = CompletableDeferred<OAuthTokenResponse>()

  /** Exchanges the code in the redirect's parameters for a token and completes this request with it. */
  suspend fun handleRedirect(parameters: Map<String, List<String>>): OAuthTokenResponse {
    // Rebuilds the query with UTF-8 encoded values; a name with several values repeats, e.g.
    // a=1&a=2.
    val query = parameters.flatMap { (name, values) -> values.map { name + "=" + URLEncoder.encode(it, Charsets.UTF_8) } }.joinToString("&")
    val response = try {
      wsConfig.handleCodeFlowRedirect("$redirectUri?$query", redirectUri, ClientType.IDE)
    }
    catch (e: Exception) {
      // A failed exchange becomes an error response, so the waiting authorize call still
      // completes.
      OAuthTokenResponse.Error(redirectUri, "500", e.message ?: e.toString())
    }
    // Has no effect if the request was already completed or cancelled; the response is returned
    // either way.
    result.complete(response)
    return response
  }
}
