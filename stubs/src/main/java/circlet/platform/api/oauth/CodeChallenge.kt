// Stand-in for the hosted service SDK's PKCE code challenge (circlet.platform.api.oauth.CodeChallenge).
package circlet.platform.api.oauth

import java.security.MessageDigest
import java.util.Base64

sealed class CodeChallenge(val method: String, val value: String) {
  class S256(value: String) : CodeChallenge("S256", value)

  companion object {
    fun s256(verifier: String): S256 = S256(
      Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    )
  }
}
