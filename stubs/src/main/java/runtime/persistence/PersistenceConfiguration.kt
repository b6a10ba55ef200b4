// Stand-in for the hosted service SDK's persistence configuration (runtime.persistence.PersistenceConfiguration):
// which of a workspace's data is kept; `nothing` keeps none.
package runtime.persistence

class PersistenceConfiguration(val keepsData: Boolean) {
  companion object {
    val nothing = PersistenceConfiguration(false)
  }
}
