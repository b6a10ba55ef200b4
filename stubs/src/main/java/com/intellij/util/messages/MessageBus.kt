// Stand-in for the IDE's message bus (com.intellij.util.messages.MessageBus): a publisher of a topic calls every
// listener subscribed to it.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps one flat listener list per topic; a sync publisher calls each listener in subscription
 * order, with no parent or child buses.
 */
class MessageBus {
  private val listeners = ConcurrentHashMap<Topic<*>, CopyOnWriteArrayList<Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, listener: L, parent: Disposable? = null) {
    val list = listeners.getOrPut(topic) { CopyOnWriteArrayList() }
    list += listener
    parent?.let { Disposer.register(it, Disposable { list.remove(listener) }) }
  }

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
      listeners[topic].orEmpty().forEach { method.invoke(it, *(args ?: emptyArray())) }
      null
    })
}
