// Stand-in for the hosted service SDK's dev environment record (circlet.rd.api.Rd_Workspace), as the server sends it.
package circlet.rd.api

import kotlinx.serialization.Serializable

@Serializable
data class Rd_Workspace(
  val id: String,
  val name: String,
  val number: Int,
  val state: RdWorkspaceState,
  val instanceTypeId: String? = null,
)
