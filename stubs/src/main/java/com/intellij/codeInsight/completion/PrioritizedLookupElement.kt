// Stands in for the IDE's completion item with a priority (higher comes first).
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

class PrioritizedLookupElement private constructor(val delegate: LookupElement, val priority: Double) : LookupElement() {
  override val lookupString: String get() = delegate.lookupString

  companion object {
    @JvmStatic
    fun withPriority(element: LookupElement, priority: Double): LookupElement = PrioritizedLookupElement(element, priority)
  }
}
