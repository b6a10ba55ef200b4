// Stand-in for the IDE's ActionLink (com.intellij.ui.components.ActionLink): a button drawn as a link.
package com.intellij.ui.components

import java.awt.Color
import java.awt.Cursor
import javax.swing.JButton

open class ActionLink(text: String? = null) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    isFocusPainted = false
    isOpaque = false
    foreground = Color(0x2470B3)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
  }
}
