// Stand-in for the hosted service SDK's OAuth client registration (circlet.common.oauth.OAuthClientConfig).
package circlet.common.oauth

class OAuthClientConfig(val clientId: String, val clientSecret: String, val redirectURIs: Sequence<String>)
