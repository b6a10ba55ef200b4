// Stands in for the IDE's string pattern.
package com.intellij.patterns

class StringPattern : ObjectPattern<String, StringPattern>(String::class.java) {
  fun oneOf(vararg values: String): StringPattern = with { it in values }
}
