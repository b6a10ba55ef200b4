// Stand-in for the hosted service SDK's OAuth token response (circlet.platform.api.oauth.OAuthTokenResponse).
package circlet.platform.api.oauth

sealed class OAuthTokenResponse {
  class Success(val accessToken: String, val expiresIn: Long?, val refreshToken: String?, val scope: String?) : OAuthTokenResponse()

  class Error(val uri: String?, val code: String, val description: String) : OAuthTokenResponse()
}
