// Stand-in for the IDE's SeparatorWithText (com.intellij.ui.SeparatorWithText): a horizontal line with a caption on it.
package com.intellij.ui

import java.awt.Graphics
import javax.swing.JLabel

open class SeparatorWithText : JLabel() {
  var caption: String?
    get() = text
    set(value) { text = value }

  protected open val drawsLine: Boolean get() = true

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (drawsLine) {
      g.color = foreground.brighter()
      g.drawLine(insets.left, insets.top, width - insets.right, insets.top)
    }
  }
}
