// Stand-in for the hosted service SDK's mutable reactive property (runtime.reactive.MutableProperty).
package runtime.reactive

import libraries.coroutines.extra.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface MutableProperty<T> : Property<T> {
  override var value: T
}

fun <T> mutableProperty(initial: T): MutableProperty<T> = PropertyImpl(initial)

private class PropertyImpl<T>(initial: T) : MutableProperty<T> {
  private val sinks = CopyOnWriteArrayList<(T) -> Unit>()

  @Volatile
  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      sinks.forEach { it(newValue) }
    }

  override fun forEach(lifetime: Lifetime, sink: (T) -> Unit) {
    if (lifetime.isTerminated) return
    sinks.add(sink)
    lifetime.add { sinks.remove(sink) }
    sink(value)
  }
}
