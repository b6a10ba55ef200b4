// Stand-in for the rd framework's lifetime (com.jetbrains.rd.util.lifetime.Lifetime): a span that ends once; actions
// added to it run when it ends (the last added first), and coroutines launched in it are cancelled then.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

open class Lifetime internal constructor(parent: Lifetime?) {
  private val actions = ArrayList<() -> Unit>()
  @Volatile
  internal var terminated = false
  val job: Job = SupervisorJob(parent?.job)

  init {
    parent?.onTermination { terminateNow() }
  }

  /** Runs [action] when this lifetime ends, or now when it has ended. */
  fun onTermination(action: () -> Unit) {
    if (!onTerminationIfAlive(action)) action()
  }

  fun onTerminationIfAlive(action: () -> Unit): Boolean = synchronized(actions) {
    if (terminated) false else actions.add(action)
  }

  internal fun terminateNow() {
    val toRun = synchronized(actions) {
      if (terminated) return
      terminated = true
      actions.toList().also { actions.clear() }
    }
    toRun.asReversed().forEach { runCatching(it) }
    job.cancel()
  }

  companion object {
    val Eternal: Lifetime = Lifetime(null)
  }
}

val Lifetime.isAlive: Boolean get() = !terminated
