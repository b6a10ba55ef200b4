// Stand-in for the IDE's AtomicProperty (com.intellij.openapi.observable.properties): a value that tells its listeners
// when it changes; usable as a delegate.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AtomicProperty<T>(initial: T) : ReadWriteProperty<Any?, T> {
  @Volatile private var value = initial
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  fun get(): T = value
  fun set(value: T) { this.value = value; listeners.forEach { it(value) } }
  fun afterChange(listener: (T) -> Unit) { listeners += listener }

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = value
  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
}
