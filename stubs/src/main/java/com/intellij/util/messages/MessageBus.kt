// Stands in for the IDE's message bus: connections subscribe listeners to topics, and a topic's
// publisher calls each subscribed listener in turn.
package com.intellij.util.messages

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class MessageBus {
  internal val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  fun <L : Any> syncPublisher(topic: Topic<L>): L {
    val listenerClass = topic.listenerClass
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass)) { _, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance if (method.name == "toString") "publisher of $topic" else null
      for ((subscribed, listener) in subscriptions) {
        if (subscribed == topic) {
          try {
            method.invoke(listener, *(args ?: emptyArray()))
          }
          catch (e: InvocationTargetException) {
            throw e.targetException
          }
        }
      }
      null
    })
  }
}
