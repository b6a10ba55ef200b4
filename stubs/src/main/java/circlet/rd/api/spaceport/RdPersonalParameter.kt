// Stand-in for the hosted service SDK's personal parameter of a user (circlet.rd.api.spaceport.RdPersonalParameter).
package circlet.rd.api.spaceport

import kotlinx.serialization.Serializable

@Serializable
data class RdPersonalParameter(val id: String, val key: String)
