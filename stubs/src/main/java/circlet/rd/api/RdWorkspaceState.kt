// Stand-in for the hosted service SDK's dev environment states (circlet.rd.api.RdWorkspaceState).
package circlet.rd.api

enum class RdWorkspaceState {
  Initializing, Activating, Active, Restarting, Unhealthy, Inactive, Hibernating, Hibernated, Deleting, Deleted, Failed,
  FailedToStart, Created;

  /** Whether the environment can be hibernated in this state (it runs). */
  val canBeHibernated: Boolean get() = this == Active || this == Unhealthy
}
