// Stand-in for the IDE's StoredPropertyBase (com.intellij.openapi.components): one value of a BaseState, delegated to.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StoredPropertyBase<T> internal constructor(defaultValue: T, val isDefault: (T) -> Boolean) : ReadWriteProperty<Any, T> {
  internal var value: T = defaultValue

  override fun getValue(thisRef: Any, property: KProperty<*>): T = value

  override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
    this.value = value
  }
}
