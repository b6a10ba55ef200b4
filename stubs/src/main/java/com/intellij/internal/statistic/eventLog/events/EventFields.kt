// Stand-in for the IDE's statistics field factory (com.intellij.internal.statistic.eventLog.events.EventFields).
package com.intellij.internal.statistic.eventLog.events

/**
 * Enum ignores enumClass; the IDE validates with it.
 */
object EventFields {
  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>): EnumEventField<T> = EnumEventField(name)

  @JvmStatic
  fun Boolean(name: String): BooleanEventField = BooleanEventField(name)

  @JvmStatic
  fun StringValue(name: String): StringEventField = StringEventField(name)
}
