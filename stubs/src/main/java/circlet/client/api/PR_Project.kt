// Stand-in for the hosted service SDK's project record (circlet.client.api.PR_Project).
package circlet.client.api

import kotlinx.serialization.Serializable

@Serializable
data class PR_Project(val id: String, val key: ProjectKey, val name: String)

/** The project named by its id in a call. */
val PR_Project.identifier: ProjectIdentifier get() = ProjectIdentifier.Id(id)
