// Stand-in for the IDE's enum statistics field: records the constant's name.
package com.intellij.internal.statistic.eventLog.events

class EnumEventField<T : Enum<*>>(name: String) : EventField<T>(name) {
  override fun format(value: T): Any? = value.name
}
