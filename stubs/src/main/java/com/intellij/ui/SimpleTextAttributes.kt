// Stand-in for the IDE's SimpleTextAttributes (com.intellij.ui.SimpleTextAttributes): the style of a text fragment
// (plain, bold, italic) and its colour (null: the component's own).
package com.intellij.ui

import java.awt.Color
import java.awt.Font

class SimpleTextAttributes(val style: Int, val fgColor: Color?) {
  companion object {
    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(Font.PLAIN, null)
    @JvmField val GRAYED_ATTRIBUTES = SimpleTextAttributes(Font.PLAIN, Color.GRAY)
    @JvmField val GRAYED_ITALIC_ATTRIBUTES = SimpleTextAttributes(Font.ITALIC, Color.GRAY)
  }
}
