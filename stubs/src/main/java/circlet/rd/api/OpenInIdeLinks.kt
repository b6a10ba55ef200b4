// Stand-in for the hosted service SDK's links that open a dev environment in an IDE (circlet.rd.api): where the
// browser is sent.
package circlet.rd.api

import kotlinx.serialization.Serializable

@Serializable
data class OpenInIdeLinks(val redirectUrl: String? = null)
