// Stand-in for the IDE's statistics activity (com.intellij.internal.statistic.IdeActivityDefinition): logs a
// `<name>.started` event, and `<name>.finished` with the duration when the activity ends.
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.StatisticsEventLog

class IdeActivityDefinition(private val group: EventLogGroup, private val name: String) {
  fun started(project: Any?): StructuredIdeActivity {
    StatisticsEventLog.log(group, "$name.started")
    return StructuredIdeActivity(group, name)
  }
}
