/*
 * Implements the OAuth workspace configuration for a Space server. It builds the authorization URL
 * with a PKCE S256 challenge, exchanges the redirect's code for tokens, and refreshes tokens. The
 * same `codeVerifier` feeds the challenge in `codeFlowURL` and the exchange in `codeFlowToken`, so
 * one instance must serve both steps. The scope granted by the exchange is written through
 * `setRefreshTokenScope` and read back by `refreshTokenFlow` through `getRefreshTokenScope`.
 */
package com.intellij.spaceport.auth

import circlet.platform.api.ClientSupportFlag
import circlet.platform.api.ClientType
import circlet.platform.api.oauth.CodeChallenge
import circlet.platform.api.oauth.OAuthTokenResponse
import circlet.platform.api.oauth.OpenSet
import circlet.platform.api.oauth.XScope
import circlet.platform.api.oauth.codeFlowToken
import circlet.platform.api.oauth.codeFlowURL
import circlet.platform.api.oauth.qrCodeFlowToken
import circlet.platform.api.oauth.refreshTokenFlow
import circlet.platform.workspaces.WorkspaceConfiguration
import runtime.net.Http
import runtime.net.Uri
import runtime.utils.mapOfNotNull

/**
 * The two scope lambdas act as external storage for the granted scope, which lets refreshes reuse
 * it.
 */
internal class SpaceWorkspaceConfiguration(
  override val server: String,
  val apiServer: String,
  override val clientId: String,
  val clientSecret: String,
  val features: OpenSet<ClientSupportFlag> = OpenSet.None,
  val http: Http,
  val codeVerifier: WorkspaceConfiguration.CodeVerifier = WorkspaceConfiguration.CodeVerifier.generateRandomVerifier(),
  private val getRefreshTokenScope: suspend () -> XScope?,
  private val setRefreshTokenScope: suspend (XScope) -> Unit,
) : WorkspaceConfiguration {
  override var requiredScope: XScope? = null
    private set

  /**
   * Lazy, so the challenge is computed once from the verifier and stays fixed for this instance.
   */
  private val codeChallenge: CodeChallenge.S256 by lazy {
    CodeChallenge.s256(codeVerifier.value)
  }

  override fun codeFlowURL(redirectUri: String): String =
    codeFlowURL(server, clientId, redirectUri, null, XScope.All, true, codeChallenge)

  suspend fun refreshTokenFlow(refreshToken: String): OAuthTokenResponse {
    // Falls back to `XScope.All` when no scope has been stored, for example before any code
    // exchange.
    return refreshTokenFlow(http, server, clientId, clientSecret, refreshToken, getRefreshTokenScope() ?: XScope.All)
  }

  override suspend fun handleCodeFlowRedirect(uri: String,
                                              redirectUri: String,
                                              clientType: ClientType?
  ): OAuthTokenResponse {

    // Parse failures are returned as an `Error` response with status "500" instead of being
    // thrown.
    val query = Uri.extractQuery(uri) ?: return OAuthTokenResponse.Error(
      uri, "500", "Error parsing redirect uri: $uri",
    )
    val queryParameters = Uri.parseQuery(query)

    // Only the first `code` value is used, so duplicate parameters are ignored.
    val code = queryParameters["code"].firstOrNull() ?: return OAuthTokenResponse.Error(
      uri, "500", "Error parsing redirect uri, code is missing: $uri",
    )

    // Substring test over the whole URI, so a match in the path or in any query value selects the
    // QR branch.
    val qr = uri.contains("qr-token")


    // Yields an empty map when `clientType` is null, so no header is sent.
    val headers = mapOfNotNull(clientType?.let { "X-Client-Type" to it.name })
    // The QR exchange sends neither the redirect URI nor the code verifier, and it requests a
    // revocation grant.
    val codeFlowTokenResponse = if (qr) {
      qrCodeFlowToken(http = http,
                      server = server,
                      clientId = clientId,
                      clientSecret = clientSecret, code = code,
                      revocationGrant = true,
                      scope = XScope.All,
                      headers = headers)
    }
    else {
      codeFlowToken(
        http = http, server = server,
        clientId = clientId,
        redirectURL = redirectUri,
        clientSecret = clientSecret,
        code = code,
        codeVerifier = codeVerifier.value,
        headers = headers,
      )
    }
    // The scope is stored for every response; an error response stores the scope parsed from an empty string
    val success = codeFlowTokenResponse as? OAuthTokenResponse.Success
    // Logs null for error responses.
    LOG.info("save token scope ${success?.scope}")
    setRefreshTokenScope(parseXScope(success?.scope ?: ""))
    return codeFlowTokenResponse
  }


}
