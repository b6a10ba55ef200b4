// Stand-in for the hosted service SDK's effects (runtime.reactive.effect): a body that runs now and again whenever a
// property it read through getLive changes; each run gets a lifetime that ends when the next run starts.
package runtime.reactive

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import java.util.Collections
import java.util.IdentityHashMap

class EffectScope internal constructor(override val lifetime: Lifetime, private val onRead: (Property<*>) -> Unit) : Lifetimed {
  @JvmName("getLiveOf")
  fun <T> getLive(property: Property<T>): T {
    onRead(property)
    return property.value
  }

  val <T> Property<T>.live: T get() = getLive(this)
}

fun Lifetimed.effect(body: EffectScope.() -> Unit) {
  val runs = SequentialLifetimes(lifetime)
  val followed = Collections.newSetFromMap(IdentityHashMap<Property<*>, Boolean>())
  var running = false
  lateinit var run: () -> Unit
  val onRead = { property: Property<*> ->
    if (followed.add(property)) property.changes.forEach(lifetime) { if (!running) run() }
  }
  run = {
    running = true
    try { EffectScope(runs.next(), onRead).body() } finally { running = false }
  }
  run()
}

fun effect(lifetime: Lifetime, body: EffectScope.() -> Unit) = lifetime.effect(body)
