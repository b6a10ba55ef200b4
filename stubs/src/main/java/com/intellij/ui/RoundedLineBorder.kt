// Stand-in for the IDE's RoundedLineBorder (com.intellij.ui.RoundedLineBorder): a line border with rounded corners.
package com.intellij.ui

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.border.LineBorder

class RoundedLineBorder(color: Color, private val arcSize: Int) : LineBorder(color, 1, true) {
  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    val g2 = g.create() as Graphics2D
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g2.color = lineColor
    g2.drawRoundRect(x, y, width - 1, height - 1, arcSize, arcSize)
    g2.dispose()
  }
}
