// Stand-in for the rd framework's property (com.jetbrains.rd.util.reactive.Property): a value whose changes are told
// to its listeners, on the hosted service SDK stand-in's property.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import runtime.reactive.mutableProperty

class Property<T>(initial: T) : IPropertyView<T> {
  private val property = mutableProperty(initial)

  override var value: T
    get() = property.value
    set(v) { property.value = v }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.forEach(lifetime.source, handler)
}
