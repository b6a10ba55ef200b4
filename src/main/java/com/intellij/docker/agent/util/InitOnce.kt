package com.intellij.docker.agent.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property that may be set only once and must be set before it is read. */
fun <T> initOnce(): ReadWriteProperty<Any?, T> = InitOnce { name -> throw IllegalStateException("$name is not set") }

/** A property that may be set only once and reads as null until then. */
fun <T> initOnceOrNull(): ReadWriteProperty<Any?, T?> = InitOnce { null }

/**
 * unset decides what a read before any set does: throw or return null.
 */
private class InitOnce<T>(private val unset: (String) -> T) : ReadWriteProperty<Any?, T> {
  /**
   * A private sentinel rather than null, so a property set to null counts as set and cannot be set
   * again.
   */
  private var value: Any? = Unset

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: Any?, property: KProperty<*>): T = if (value === Unset) unset(property.name) else value as T

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    // A second set fails with IllegalStateException even when the value is the same.
    check(this.value === Unset) { "${property.name} is already set" }
    this.value = value
  }

  private object Unset
}
