// Stand-in for the hosted service SDK's LifetimeSource (libraries.coroutines.extra): a lifetime its owner ends with
// terminate(); a nested one ends with its parent.
package libraries.coroutines.extra

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

open class LifetimeSource(parent: Lifetime? = null) : Lifetime {
  private val actions = ArrayList<() -> Unit>()
  @Volatile
  private var terminated = false
  override val job: Job = SupervisorJob(parent?.job)

  init {
    parent?.add { terminate() }
  }

  override val isTerminated: Boolean get() = terminated

  override fun addIfAlive(action: () -> Unit): Boolean = synchronized(actions) {
    if (terminated) false else actions.add(action)
  }

  fun terminate() {
    val toRun = synchronized(actions) {
      if (terminated) return
      terminated = true
      actions.toList().also { actions.clear() }
    }
    toRun.asReversed().forEach { runCatching(it) }
    job.cancel()
  }
}
