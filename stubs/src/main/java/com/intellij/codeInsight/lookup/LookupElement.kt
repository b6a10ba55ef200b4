// Stands in for the IDE's completion item.
package com.intellij.codeInsight.lookup

abstract class LookupElement {
  abstract val lookupString: String

  override fun toString(): String = lookupString
}
