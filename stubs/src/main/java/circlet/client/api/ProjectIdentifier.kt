// Stand-in for the hosted service SDK's way of naming a project in a call (circlet.client.api.ProjectIdentifier).
package circlet.client.api

sealed class ProjectIdentifier(val text: String) {
  class Id(id: String) : ProjectIdentifier("id:$id")
  class Key(key: String) : ProjectIdentifier("key:$key")
}
