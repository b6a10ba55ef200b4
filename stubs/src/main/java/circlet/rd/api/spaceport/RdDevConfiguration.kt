// Stand-in for the hosted service SDK's dev configuration record (circlet.rd.api.spaceport.RdDevConfiguration): the
// template a dev environment is created from.
package circlet.rd.api.spaceport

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
)

@Serializable
data class RdDevConfPersonalParameters(val parameters: List<RdDevConfPersonalParameter>)

/** One parameter the template maps: to an environment variable ([name]) or to a file ([path]). */
@Serializable
data class RdDevConfPersonalParameter(val required: Boolean = false, val name: String? = null, val path: String? = null,
                                      val description: String? = null)
