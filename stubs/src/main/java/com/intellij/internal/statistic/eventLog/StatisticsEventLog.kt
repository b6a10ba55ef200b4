// Stand-in for the IDE's usage statistics log: keeps every event logged in this process, in order, and prints each.
package com.intellij.internal.statistic.eventLog

import java.util.concurrent.CopyOnWriteArrayList

object StatisticsEventLog {
  data class Event(val group: String, val groupVersion: Int, val eventId: String, val data: Map<String, Any?>) {
    override fun toString() = "$group.$eventId" + if (data.isEmpty()) "" else " $data"
  }

  val events = CopyOnWriteArrayList<Event>()

  @Volatile
  var printEvents = true

  fun log(group: EventLogGroup, eventId: String, data: Map<String, Any?> = emptyMap()) {
    val event = Event(group.id, group.version, eventId, data)
    events += event
    if (printEvents) println("[statistics] $event")
  }
}
