// Stand-in for the IDE's FontUtil (com.intellij.util.FontUtil).
package com.intellij.util

object FontUtil {
  @JvmStatic
  fun spaceAndThinSpace(): String = " \u2009"
}
