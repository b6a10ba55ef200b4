// Stand-in for the IDE's counter statistics collector (com.intellij.internal.statistic.service.fus.collectors).
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class CounterUsagesCollector {
  abstract fun getGroup(): EventLogGroup
}
