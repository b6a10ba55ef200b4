// Stand-in for the rd framework's read-only property (com.jetbrains.rd.util.reactive.IPropertyView).
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IPropertyView<T> {
  val value: T
  /** Calls [handler] with the current value, then with each new one, for as long as [lifetime] lasts. */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)

  /** Calls [handler] with each value and a lifetime that ends when the next value comes (or [lifetime] ends). */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val lifetimes = com.jetbrains.rd.util.lifetime.SequentialLifetimes(lifetime)
    advise(lifetime) { handler(lifetimes.next(), it) }
  }
}
