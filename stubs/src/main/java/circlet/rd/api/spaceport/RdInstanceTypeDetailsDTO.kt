// Stand-in for the hosted service SDK's instance-type details (circlet.rd.api.spaceport.RdInstanceTypeDetailsDTO):
// its compute resources and whether their connection is frozen.
package circlet.rd.api.spaceport

import kotlinx.serialization.Serializable

@Serializable
data class RdInstanceTypeDetailsDTO(val instanceTypeId: String, val computeResources: List<RdComputeResourceDTO>? = null)

@Serializable
data class RdComputeResourceDTO(val connection: RdComputeConnectionDTO? = null)

@Serializable
data class RdComputeConnectionDTO(val frozen: Boolean = false)
