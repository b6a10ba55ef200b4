// Stand-in for the IDE's running statistics activity (com.intellij.internal.statistic.StructuredIdeActivity).
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.StatisticsEventLog

class StructuredIdeActivity(private val group: EventLogGroup, private val name: String) {
  private val startedAt = System.currentTimeMillis()

  fun finished() = StatisticsEventLog.log(group, "$name.finished", mapOf("duration_ms" to System.currentTimeMillis() - startedAt))
}
