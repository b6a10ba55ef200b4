// Stand-in for the hosted service SDK's token (circlet.platform.api.oauth.TokenInfo); [expires] is in epoch
// milliseconds.
package circlet.platform.api.oauth

import kotlinx.serialization.Serializable

@Serializable
data class TokenInfo(val accessToken: String, val expires: Long? = null, val refreshToken: String? = null) {
  val isExpired: Boolean get() = expires != null && expires <= System.currentTimeMillis() + 5_000
}

fun OAuthTokenResponse.Success.toTokenInfo(): TokenInfo =
  TokenInfo(accessToken, expiresIn?.let { System.currentTimeMillis() + it * 1000 }, refreshToken)
