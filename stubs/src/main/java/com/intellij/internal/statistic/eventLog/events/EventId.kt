// Stand-in for the IDE's statistics event without fields.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.StatisticsEventLog

class EventId(private val group: EventLogGroup, val eventId: String) {
  fun log() = StatisticsEventLog.log(group, eventId)
}
