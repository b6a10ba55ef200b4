// Stand-in for the hosted service SDK's repository of a dev configuration (circlet.rd.api.spaceport.RdRepoConnection):
// its id, name, default branch and its connection (clone URL).
package circlet.rd.api.spaceport

import circlet.platform.api.Ref
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RdRepoConnection(val id: String, val name: String, val defaultBranch: String? = null,
                            @SerialName("connection") private val connectionRecord: RdRepoConnectionDetails) {
  val connection: Ref<RdRepoConnectionDetails> get() = Ref(id, connectionRecord)
}

@Serializable
data class RdRepoConnectionDetails(val sshUrl: String)
