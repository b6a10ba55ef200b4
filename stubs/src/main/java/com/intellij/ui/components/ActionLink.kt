// Stand-in for the IDE's ActionLink (com.intellij.ui.components.ActionLink): a button drawn as a link.
package com.intellij.ui.components

import java.awt.Color
import java.awt.Cursor
import java.awt.event.ActionEvent
import javax.swing.JButton

open class ActionLink(text: String = "", listener: ((ActionEvent) -> Unit)? = null) : JButton(text) {
  /** Whether the link hides itself while disabled. */
  var autoHideOnDisable: Boolean = true

  init {
    isContentAreaFilled = false
    isBorderPainted = false
    isFocusPainted = false
    isOpaque = false
    border = null
    foreground = Color(0x2470B3)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    listener?.let { addActionListener(it) }
  }

  /** Hidden when it turns disabled, shown when it turns enabled again (while [autoHideOnDisable]). */
  override fun setEnabled(enabled: Boolean) {
    val changed = enabled != isEnabled
    super.setEnabled(enabled)
    if (autoHideOnDisable && changed) isVisible = enabled
  }
}
