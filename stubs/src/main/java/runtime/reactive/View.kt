// Stand-in for the hosted service SDK's view of a property (runtime.reactive.view): [body] runs for each value with a
// lifetime that ends when the next value comes (or [lifetime] ends).
package runtime.reactive

import libraries.coroutines.extra.Lifetime

fun <T> Property<T>.view(lifetime: Lifetime, body: (Lifetime, T) -> Unit) {
  val lifetimes = SequentialLifetimes(lifetime)
  forEach(lifetime) { body(lifetimes.next(), it) }
}
