// Stand-in for the hosted service SDK's sign-in failure (circlet.platform.api.oauth.AuthFailedException): [code] is
// the OAuth error code or the HTTP status.
package circlet.platform.api.oauth

class AuthFailedException(val code: String, message: String) : Exception(message)
