// Stand-in for the IDE's usage statistics event field (com.intellij.internal.statistic.eventLog.events.EventField).
package com.intellij.internal.statistic.eventLog.events

abstract class EventField<T>(val name: String) {
  open fun format(value: T): Any? = value
}
