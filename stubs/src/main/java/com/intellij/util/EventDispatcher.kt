// Stand-in for the IDE's EventDispatcher (com.intellij.util.EventDispatcher): a list of listeners of one interface
// and a multicaster that calls each of them.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class EventDispatcher<T : Any> private constructor(listenerClass: Class<T>) {
  private val listeners = CopyOnWriteArrayList<T>()

  /**
   * A throwing listener stops the rest; the IDE's dispatcher logs it, continuing.
   */
  @Suppress("UNCHECKED_CAST")
  val multicaster: T = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass)) { proxy, method, args ->
    if (method.declaringClass == Any::class.java) method.invoke(this, *(args ?: emptyArray()))
    else listeners.forEach { method.invoke(it, *(args ?: emptyArray())) }.let { null }
  } as T

  fun addListener(listener: T) = listeners.add(listener)

  /** The listener is removed when [parentDisposable] is disposed. */
  fun addListener(listener: T, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable, Disposable { listeners.remove(listener) })
  }

  fun removeListener(listener: T) = listeners.remove(listener)

  companion object {
    @JvmStatic
    fun <T : Any> create(listenerClass: Class<T>): EventDispatcher<T> = EventDispatcher(listenerClass)
  }
}
