// Stand-in for the IDE's boolean statistics field.
package com.intellij.internal.statistic.eventLog.events

class BooleanEventField(name: String) : EventField<Boolean>(name)
