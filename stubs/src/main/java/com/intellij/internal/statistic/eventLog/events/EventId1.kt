// Stand-in for the IDE's statistics event with one field.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.StatisticsEventLog

class EventId1<T>(private val group: EventLogGroup, val eventId: String, private val field: EventField<T>) {
  fun log(value: T) = StatisticsEventLog.log(group, eventId, mapOf(field.name to field.format(value)))
}
