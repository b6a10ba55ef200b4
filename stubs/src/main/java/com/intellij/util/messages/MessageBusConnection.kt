// Stands in for the IDE's message bus connection: the subscriptions it made end when it disconnects.
package com.intellij.util.messages

class MessageBusConnection internal constructor(private val bus: MessageBus) {
  private val mine = mutableListOf<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    val subscription = topic to handler
    mine += subscription
    bus.subscriptions += subscription
  }

  fun disconnect() {
    bus.subscriptions.removeAll(mine.toSet())
    mine.clear()
  }
}
