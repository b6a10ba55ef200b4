// Stand-in for the hosted service SDK's access of the user to a dev environment (circlet.rd.api.RdEnvironmentAccess):
// the actions the server allows now.
package circlet.rd.api

import kotlinx.serialization.Serializable

@Serializable
data class RdEnvironmentAccess(val availableActions: List<RdEnvironmentAction> = emptyList())
