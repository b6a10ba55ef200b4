// Stand-in for the IDE's SimpleTextAttributes (com.intellij.ui.SimpleTextAttributes): a fragment's style and color.
package com.intellij.ui

import java.awt.Color
import java.awt.Font

class SimpleTextAttributes(val style: Int, val fgColor: Color?) {
  companion object {
    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(Font.PLAIN, null)
    @JvmField val GRAYED_ATTRIBUTES = SimpleTextAttributes(Font.PLAIN, Color.GRAY)
  }
}
