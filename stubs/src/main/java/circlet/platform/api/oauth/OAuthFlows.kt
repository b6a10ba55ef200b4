// Stand-in for the hosted service SDK's OAuth flows (circlet.platform.api.oauth): the authorize address of the code
// flow, and the token endpoint's code, one-time code and refresh grants (form posts to <server>/oauth/token).
package circlet.platform.api.oauth

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import runtime.net.Http
import java.net.URLEncoder

fun codeFlowURL(server: String, clientId: String, redirectUri: String, state: String?, scope: XScope, offline: Boolean,
                codeChallenge: CodeChallenge?): String {
  val parameters = listOfNotNull(
    "response_type" to "code", "client_id" to clientId, "redirect_uri" to redirectUri, "scope" to scope.text,
    state?.let { "state" to it }, if (offline) "access_type" to "offline" else null,
    codeChallenge?.let { "code_challenge" to it.value }, codeChallenge?.let { "code_challenge_method" to it.method },
  )
  return "${server.trimEnd('/')}/oauth/auth?" + parameters.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, Charsets.UTF_8) }
}

suspend fun codeFlowToken(http: Http, server: String, clientId: String, redirectURL: String, clientSecret: String, code: String,
                          codeVerifier: String?, headers: Map<String, String> = emptyMap()): OAuthTokenResponse =
  token(http, server, headers, "grant_type" to "authorization_code", "client_id" to clientId, "client_secret" to clientSecret,
        "code" to code, "redirect_uri" to redirectURL, "code_verifier" to codeVerifier)

suspend fun qrCodeFlowToken(http: Http, server: String, clientId: String, clientSecret: String, code: String, revocationGrant: Boolean,
                            scope: XScope, headers: Map<String, String> = emptyMap()): OAuthTokenResponse =
  token(http, server, headers, "grant_type" to "qr_code", "client_id" to clientId, "client_secret" to clientSecret, "code" to code,
        "revocation_grant" to revocationGrant.toString(), "scope" to scope.text)

suspend fun refreshTokenFlow(http: Http, server: String, clientId: String, clientSecret: String, refreshToken: String,
                             scope: XScope): OAuthTokenResponse =
  token(http, server, emptyMap(), "grant_type" to "refresh_token", "client_id" to clientId, "client_secret" to clientSecret,
        "refresh_token" to refreshToken, "scope" to scope.text)

private suspend fun token(http: Http, server: String, headers: Map<String, String>, vararg form: Pair<String, String?>): OAuthTokenResponse {
  val url = "${server.trimEnd('/')}/oauth/token"
  val response = http.postForm(url, form.toMap(), headers)
  val json = runCatching { Json.parseToJsonElement(response.body).jsonObject }.getOrDefault(JsonObject(emptyMap()))
  fun field(name: String) = json[name]?.jsonPrimitive?.contentOrNull
  val accessToken = field("access_token")
  if (response.status != 200 || accessToken == null) {
    return OAuthTokenResponse.Error(url, field("error") ?: response.status.toString(), field("error_description") ?: response.body)
  }
  return OAuthTokenResponse.Success(accessToken, json["expires_in"]?.jsonPrimitive?.longOrNull, field("refresh_token"), field("scope"))
}
