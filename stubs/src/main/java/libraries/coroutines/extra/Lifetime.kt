// Stand-in for the hosted service SDK's Lifetime (libraries.coroutines.extra): a span that ends once; actions added
// to it run when it ends (the last added first), and coroutines launched in it are cancelled then.
package libraries.coroutines.extra

import kotlinx.coroutines.Job

interface Lifetime : Lifetimed {
  val isTerminated: Boolean

  /** The job that coroutines launched in this lifetime are children of. */
  val job: Job

  override val lifetime: Lifetime get() = this

  /** Runs [action] when this lifetime ends, or now when it has ended. */
  fun add(action: () -> Unit) {
    if (!addIfAlive(action)) action()
  }

  /** Adds [action] unless this lifetime has ended; tells whether it was added. */
  fun addIfAlive(action: () -> Unit): Boolean

  companion object {
    val eternal: Lifetime = LifetimeSource()
  }
}
