// Stand-in for the IDE's JBUI (com.intellij.util.ui.JBUI): sizes scaled for the screen (this stand-in's scale is 1).
package com.intellij.util.ui

object JBUI {
  @JvmStatic
  fun scale(size: Int): Int = size
}
