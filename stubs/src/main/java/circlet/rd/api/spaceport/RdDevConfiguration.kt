// Stand-in for the hosted service SDK's dev configuration record (circlet.rd.api.spaceport.RdDevConfiguration): the
// template a dev environment is created from, with its project, repositories, IDE and instance type as the server
// sends them.
package circlet.rd.api.spaceport

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RdDevConfiguration(
  val id: String,
  val name: String,
  val projectId: String,
  val repositories: List<String> = emptyList(),
  val instanceTypeId: String? = null,
  val sshEnabled: Boolean = false,
  val personalParameters: RdDevConfPersonalParameters? = null,
  @SerialName("project") private val projectRecord: PR_Project? = null,
  val repoConnections: List<RdRepoConnection> = emptyList(),
  val ide: RdDevConfIde = RdDevConfIde(),
  val instanceTypeName: String = "",
  val hotPool: RdHotPoolSettings? = null,
) {
  val project: Ref<PR_Project> get() = Ref(projectId, projectRecord ?: error("The server sent no project of $id"))
}

@Serializable
data class RdDevConfPersonalParameters(val parameters: List<RdDevConfPersonalParameter>)

/** One parameter the template maps: to an environment variable ([name]) or to a file ([path]). */
@Serializable
data class RdDevConfPersonalParameter(val required: Boolean = false, val name: String? = null, val path: String? = null,
                                      val description: String? = null)

/** The IDE of a template: its type's names and its version, if fixed. */
@Serializable
data class RdDevConfIde(val ideType: RdIdeType = RdIdeType(), val version: RdIdeVersion? = null)

@Serializable
data class RdIdeType(val id: String = "", val names: RdIdeTypeNames = RdIdeTypeNames())

@Serializable
data class RdIdeTypeNames(val backendFullName: String = "")

@Serializable
data class RdIdeVersion(val presentation: String) {
  fun presentationString(): String = presentation
}

/** When a template's pool of ready environments is kept full. */
@Serializable
data class RdHotPoolSettings(val cronSchedule: String? = null, val timezone: String? = null)
