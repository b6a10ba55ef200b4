// Stand-in for the IDE's JBUIScale (com.intellij.ui.scale): sizes scaled for the screen (this stand-in's scale is 1).
package com.intellij.ui.scale

object JBUIScale {
  @JvmStatic
  fun scale(size: Int): Int = size
}
