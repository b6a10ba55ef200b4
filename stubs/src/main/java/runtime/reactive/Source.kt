// Stand-in for the hosted service SDK's source of values (runtime.reactive.Source): values sent to the sinks that
// follow it.
package runtime.reactive

import libraries.coroutines.extra.Lifetime

fun interface Source<out T> {
  /** Calls [sink] with each value until [lifetime] ends. */
  fun forEach(lifetime: Lifetime, sink: (T) -> Unit)
}
