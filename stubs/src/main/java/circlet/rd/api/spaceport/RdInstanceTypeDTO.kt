// Stand-in for the hosted service SDK's instance type (circlet.rd.api.spaceport.RdInstanceTypeDTO).
package circlet.rd.api.spaceport

import kotlinx.serialization.Serializable

@Serializable
data class RdInstanceTypeDTO(val instanceTypeId: String, val name: String, val frozen: Boolean = false)
