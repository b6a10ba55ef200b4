// Stand-in for the hosted service SDK's derived properties (runtime.reactive.derived): a value computed from the
// properties it reads through `live`, computed again whenever one of them changes.
package runtime.reactive

import libraries.coroutines.extra.Lifetimed
import java.util.Collections
import java.util.IdentityHashMap

class DerivedScope internal constructor(private val onRead: (Property<*>) -> Unit) {
  val <T> Property<T>.live: T
    get() {
      onRead(this)
      return value
    }

  @JvmName("getLiveOf")
  fun <T> getLive(property: Property<T>): T = property.live
}

fun <T> Lifetimed.derived(initial: T, compute: DerivedScope.() -> T): Property<T> {
  val result = mutableProperty(initial)
  val followed = Collections.newSetFromMap(IdentityHashMap<Property<*>, Boolean>())
  lateinit var recompute: () -> Unit
  val scope = DerivedScope { property ->
    if (followed.add(property)) property.changes.forEach(lifetime) { recompute() }
  }
  recompute = { result.value = scope.compute() }
  recompute()
  return result
}

/** A derived property whose first value is computed at once (the stand-in above computes it before returning). */
@Suppress("UNCHECKED_CAST")
fun <T> Lifetimed.derived(compute: DerivedScope.() -> T): Property<T> = derived(null as T, compute)
