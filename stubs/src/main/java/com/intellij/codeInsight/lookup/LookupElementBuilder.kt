// Stands in for the IDE's plain completion item made from a string.
package com.intellij.codeInsight.lookup

class LookupElementBuilder private constructor(override val lookupString: String) : LookupElement() {
  companion object {
    @JvmStatic
    fun create(lookupString: String): LookupElementBuilder = LookupElementBuilder(lookupString)
  }
}
