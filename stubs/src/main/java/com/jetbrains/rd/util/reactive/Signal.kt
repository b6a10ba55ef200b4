// Stand-in for the rd framework's signal (com.jetbrains.rd.util.reactive.Signal): events told to the listeners of
// the moment, on the hosted service SDK stand-in's signal.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import runtime.reactive.Signal as SdkSignal

class Signal<T> {
  private val signal = SdkSignal<T>()

  fun fire(value: T) = signal.fire(value)

  fun advise(lifetime: Lifetime, handler: (T) -> Unit) = signal.forEach(lifetime.source, handler)
}
