// Stand-in for the IDE's usage statistics group (com.intellij.internal.statistic.eventLog.EventLogGroup): registers
// the events of one group; what they log goes to StatisticsEventLog.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1

class EventLogGroup(val id: String, val version: Int) {
  fun registerEvent(eventId: String): EventId = EventId(this, eventId)

  fun <T> registerEvent(eventId: String, field: EventField<T>): EventId1<T> = EventId1(this, eventId, field)

  fun registerIdeActivity(activityName: String): IdeActivityDefinition = IdeActivityDefinition(this, activityName)
}
