// Stand-in for the hosted service SDK's reactive property (runtime.reactive.Property): a value whose changes can be
// followed for as long as a lifetime lasts.
package runtime.reactive

import libraries.coroutines.extra.Lifetime

interface Property<out T> {
  val value: T

  /** Calls [sink] with the current value now and with each new value until [lifetime] ends. */
  fun forEach(lifetime: Lifetime, sink: (T) -> Unit)

  /** The values this property takes from now on, without the current one. */
  val changes: Source<T>
    get() = Source { lifetime, sink -> var first = true; forEach(lifetime) { if (first) first = false else sink(it) } }

  /** The property whose changes are passed on; this stand-in passes each change on as it comes. */
  val debounced: Property<T> get() = this
}

/** A property that always holds [value]. */
@JvmName("propertyOf")
fun <T> property(value: T): Property<T> = mutableProperty(value)

/** A property that always holds this value. */
fun <T> T.property(): Property<T> = mutableProperty(this)
