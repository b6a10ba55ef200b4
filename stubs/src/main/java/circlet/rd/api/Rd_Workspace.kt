// Stand-in for the hosted service SDK's dev environment record (circlet.rd.api.Rd_Workspace), as the server sends it:
// its repository and branch as the environment's repositories, a deletion time as its scheduled deletion.
package circlet.rd.api

import circlet.client.api.PR_Project
import circlet.platform.api.ARecord
import circlet.platform.api.KDateTime
import circlet.platform.api.Ref
import circlet.rd.api.ide.IdeType
import circlet.rd.api.ide.versions.IdeVersionDetails
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Rd_Workspace(
  override val id: String,
  val name: String,
  val number: Int,
  val state: RdWorkspaceState,
  val instanceTypeId: String? = null,
  val projectId: String = "",
  @SerialName("project") private val projectRecord: PR_Project? = null,
  @SerialName("ideType") private val ideTypeId: String = "",
  @SerialName("ideBuild") private val ideBuild: String = "",
  private val repository: String = "",
  private val branch: String? = null,
  @SerialName("delayedDeletion") private val deleteAt: String? = null,
  val stateReason: String? = null,
  val access: RdEnvironmentAccess? = null,
  val sshConnectionParams: WorkspaceSshConnectionParams? = null,
) : ARecord {
  val vcsData: RdVcsData get() = RdVcsData(repository, listOf(RdVcsRepository(repository, branch?.let(::RdVcsRepositoryStatus))))

  val delayedDeletion: RdDelayedDeletion? get() = deleteAt?.let { RdDelayedDeletion(KDateTime(java.time.Instant.parse(it).toEpochMilli())) }

  val ideType: IdeType get() = IdeType(ideTypeId)

  val ideVersionDetails: IdeVersionDetails get() = IdeVersionDetails(ideBuild, ideBuild)

  val project: Ref<PR_Project> get() = Ref(projectId, projectRecord ?: PR_Project(projectId, circlet.client.api.ProjectKey(projectId), projectId))
}
