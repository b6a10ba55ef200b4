// Stand-in for the IDE's string checks (com.intellij.openapi.util.text.Strings).
package com.intellij.openapi.util.text

object Strings {
  @JvmStatic
  fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()
}
