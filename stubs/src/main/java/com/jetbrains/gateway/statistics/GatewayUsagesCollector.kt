// Stand-in for the launcher's own usage statistics (com.jetbrains.gateway.statistics.GatewayUsagesCollector).
package com.jetbrains.gateway.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields

object GatewayUsagesCollector {
  private val GROUP = EventLogGroup("gateway", 1)
  private val CONNECTOR = EventFields.StringValue("connector")
  private val CONNECT_LEFT_CLICK = GROUP.registerEvent("connect.left.click", CONNECTOR)

  fun onConnectLeftClick(connectorClass: Class<*>) = CONNECT_LEFT_CLICK.log(connectorClass.simpleName)
}
