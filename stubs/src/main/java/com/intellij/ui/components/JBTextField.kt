// Stand-in for the IDE's JBTextField (com.intellij.ui.components): a text field with a hint shown while it is empty.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import java.awt.Color
import java.awt.Graphics
import javax.swing.JTextField

open class JBTextField : JTextField() {
  val emptyText: StatusText = StatusText(this)

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (text.isEmpty() && emptyText.text.isNotEmpty()) {
      g.color = Color.GRAY
      g.drawString(emptyText.text, insets.left, insets.top + g.fontMetrics.ascent)
    }
  }
}
