// Stand-in for the hosted service SDK's record of a project's repositories (circlet.client.api.ProjectReposRecord).
package circlet.client.api

import kotlinx.serialization.Serializable

@Serializable
class ProjectReposRecord(val id: String, val repos: List<Repository>) {
  @Serializable
  class Repository(val name: String)
}
