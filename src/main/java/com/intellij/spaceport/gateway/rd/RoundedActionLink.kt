/*
 * Draws a borderless button with a hand cursor whose opaque background is painted as a rounded
 * rectangle beneath the text.
 */
package com.intellij.spaceport.gateway.rd

import java.awt.Cursor
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JButton

/**
 * A link-like button drawn on a rounded background when it is opaque.
 */
class RoundedActionLink(text: String) : JButton(text) {
  /**
   * The default button look is switched off, so only the rounded fill and the text are drawn.
   */
  init {
    isContentAreaFilled = false
    isBorderPainted = false
    isFocusPainted = false
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
  }

  override fun paintComponent(g: Graphics) {
    if (isOpaque && background != null) {
      // Paints on a copy, so the antialiasing hint and color do not carry over into the button's
      // own painting.
      val g2 = g.create() as Graphics2D
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      g2.color = background
      g2.fillRoundRect(0, 0, width, height, ARC, ARC)
      g2.dispose()
    }
    super.paintComponent(g)
  }

  private companion object {
    const val ARC = 8
  }
}
