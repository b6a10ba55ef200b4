// Stand-in for the IDE's string statistics field.
package com.intellij.internal.statistic.eventLog.events

class StringEventField(name: String) : EventField<String?>(name)
