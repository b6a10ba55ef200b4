// Stand-in for the IDE's persistent state base (com.intellij.openapi.components.BaseState): the values a settings
// component keeps, each a delegated property with a default; copyFrom takes another state's values.
package com.intellij.openapi.components

import com.intellij.util.xmlb.Accessor

abstract class BaseState {
  private val properties = mutableListOf<StoredPropertyBase<Any?>>()

  protected fun <T> property(defaultValue: T): StoredPropertyBase<T> = property(defaultValue) { it == defaultValue }

  @Suppress("UNCHECKED_CAST")
  protected fun <T> property(defaultValue: T, isDefault: (T) -> Boolean): StoredPropertyBase<T> =
    StoredPropertyBase(defaultValue, isDefault).also { properties += it as StoredPropertyBase<Any?> }

  protected fun string(defaultValue: String? = null): StoredPropertyBase<String?> = property(defaultValue)

  protected fun <T> list(): StoredPropertyBase<MutableList<T>> = property(mutableListOf()) { it.isEmpty() }

  protected fun <K, V> linkedMap(): StoredPropertyBase<MutableMap<K, V>> = property(LinkedHashMap()) { it.isEmpty() }

  protected fun <T : Enum<*>> enum(defaultValue: T): StoredPropertyBase<T> = property(defaultValue)

  /** Takes the values of [state], a state of the same class. */
  fun copyFrom(state: BaseState) {
    properties.zip(state.properties).forEach { (mine, theirs) -> mine.value = theirs.value }
  }

  /** Whether the value behind [accessor] is written out. */
  open fun accepts(accessor: Accessor, bean: Any): Boolean = true
}
