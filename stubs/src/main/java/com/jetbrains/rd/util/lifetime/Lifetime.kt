// Stand-in for the rd framework's lifetime (com.jetbrains.rd.util.lifetime.Lifetime): a span that ends once; actions
// added to it run when it ends (the last added first), and coroutines launched in it are cancelled then. It runs on
// the hosted service SDK stand-in's lifetime, which works the same way.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.Job
import libraries.coroutines.extra.LifetimeSource

open class Lifetime internal constructor(parent: Lifetime?) {
  internal val source: LifetimeSource = LifetimeSource(parent?.source)
  val job: Job get() = source.job

  /** Runs [action] when this lifetime ends, or now when it has ended. */
  fun onTermination(action: () -> Unit) = source.add(action)

  fun onTerminationIfAlive(action: () -> Unit): Boolean = source.addIfAlive(action)

  /** A lifetime that ends with this one, or earlier when its owner ends it. */
  fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

  companion object {
    val Eternal: Lifetime = Lifetime(null)
  }
}

val Lifetime.isAlive: Boolean get() = !source.isTerminated
