// Stand-in for the hosted service SDK's project key (circlet.client.api.ProjectKey).
package circlet.client.api

import kotlinx.serialization.Serializable

@Serializable
data class ProjectKey(val key: String)
