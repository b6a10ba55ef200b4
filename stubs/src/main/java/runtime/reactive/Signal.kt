// Stand-in for the hosted service SDK's signal (runtime.reactive.Signal): events fired to the sinks that follow it.
package runtime.reactive

import libraries.coroutines.extra.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

class Signal<T> {
  private val sinks = CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) = sinks.forEach { it(value) }

  /** Calls [sink] with each value fired until [lifetime] ends. */
  fun forEach(lifetime: Lifetime, sink: (T) -> Unit) {
    if (lifetime.isTerminated) return
    sinks.add(sink)
    lifetime.add { sinks.remove(sink) }
  }
}
