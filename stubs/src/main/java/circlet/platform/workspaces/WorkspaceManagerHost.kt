// Stand-in for the hosted service SDK's workspace manager host (circlet.platform.workspaces.WorkspaceManagerHost):
// what the host does for the manager; by default it refreshes a token through the server's refresh grant.
package circlet.platform.workspaces

import circlet.platform.api.oauth.AuthFailedException
import circlet.platform.api.oauth.OAuthTokenResponse
import circlet.platform.api.oauth.TokenInfo
import circlet.platform.api.oauth.XScope
import circlet.platform.api.oauth.refreshTokenFlow
import circlet.platform.api.oauth.toTokenInfo
import runtime.net.Http

open class WorkspaceManagerHost {
  open suspend fun refreshToken(token: TokenInfo, wsConfig: WorkspaceConfiguration): TokenInfo {
    val refreshToken = token.refreshToken ?: throw AuthFailedException("invalid_grant", "No refresh token")
    return when (val response = refreshTokenFlow(Http(), wsConfig.server, wsConfig.clientId, "", refreshToken,
                                                 wsConfig.requiredScope ?: XScope.All)) {
      is OAuthTokenResponse.Success -> response.toTokenInfo().let { if (it.refreshToken == null) it.copy(refreshToken = refreshToken) else it }
      is OAuthTokenResponse.Error -> throw AuthFailedException(response.code, response.description)
    }
  }
}
