// Stand-in for the hosted service SDK's rights on a project's repositories (circlet.common.permissions.RepoConnection).
package circlet.common.permissions

enum class RepoConnection {
  Read;

  val uniqueCode: String get() = "RepoConnection.$name"
}
