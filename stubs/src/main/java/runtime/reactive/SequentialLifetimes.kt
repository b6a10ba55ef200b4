// Stand-in for the hosted service SDK's SequentialLifetimes (runtime.reactive): each next() ends the lifetime handed
// out before it; all end with the parent.
package runtime.reactive

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.LifetimeSource

class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeSource? = null

  @Synchronized
  fun next(): LifetimeSource {
    current?.terminate()
    return LifetimeSource(parent).also { current = it }
  }

  @Synchronized
  fun clear() {
    current?.terminate()
    current = null
  }
}
