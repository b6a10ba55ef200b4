// Stand-in for the IDE's browser link (com.intellij.ui.components.BrowserLink): a link button that opens its address
// in the browser.
package com.intellij.ui.components

import com.intellij.ide.BrowserUtil
import java.awt.Color
import java.awt.Cursor
import javax.swing.JButton

class BrowserLink(text: String, val url: String) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    foreground = Color(0x2470B3)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addActionListener { BrowserUtil.browse(url) }
  }
}
