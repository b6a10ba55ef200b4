// Stand-in for the hosted service SDK's reactive property (runtime.reactive.Property): a value whose changes can be
// followed for as long as a lifetime lasts.
package runtime.reactive

import libraries.coroutines.extra.Lifetime

interface Property<out T> {
  val value: T

  /** Calls [sink] with the current value now and with each new value until [lifetime] ends. */
  fun forEach(lifetime: Lifetime, sink: (T) -> Unit)

  /** The property whose changes are passed on; this stand-in passes each change on as it comes. */
  val debounced: Property<T> get() = this
}

/** A property that always holds this value. */
fun <T> T.property(): Property<T> = mutableProperty(this)
