// Stand-in for the hosted service SDK's lifetime-first forEach (runtime.reactive.forEach): [body] runs for each value
// of [property] with a lifetime that ends when the next value comes.
package runtime.reactive

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed

fun <T> Lifetime.forEach(property: Property<T>, body: Lifetimed.(T) -> Unit) =
  property.view(this) { lifetime, value -> object : Lifetimed { override val lifetime = lifetime }.body(value) }
