// Stands in for the IDE's message bus connection (com.intellij.util.messages.MessageBusConnection): the
// subscriptions made through it end when it disconnects.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  fun <L : Any> subscribe(topic: Topic<L>, handler: L) = bus.subscribe(topic, handler, this)

  fun disconnect() = Disposer.dispose(this)

  override fun dispose() {}
}
