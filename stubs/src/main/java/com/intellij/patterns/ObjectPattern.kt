// Stands in for the IDE's object pattern: an instance of a class that meets every added condition.
package com.intellij.patterns

abstract class ObjectPattern<T : Any, Self : ObjectPattern<T, Self>>(private val aClass: Class<T>) : ElementPattern<T> {
  private val conditions = mutableListOf<(T) -> Boolean>()

  @Suppress("UNCHECKED_CAST")
  protected fun with(condition: (T) -> Boolean): Self {
    conditions += condition
    return this as Self
  }

  override fun accepts(o: Any?): Boolean = aClass.isInstance(o) && conditions.all { it(aClass.cast(o)) }
}
