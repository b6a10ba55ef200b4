// Stands in for the IDE's standard patterns.
package com.intellij.patterns

object StandardPatterns {
  @JvmStatic
  fun string(): StringPattern = StringPattern()

  @JvmStatic
  fun <T> or(vararg patterns: ElementPattern<out T>): ElementPattern<T> = object : ElementPattern<T> {
    override fun accepts(o: Any?): Boolean = patterns.any { it.accepts(o) }
  }
}
