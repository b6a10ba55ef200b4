// Stand-in for the IDE's JBUI (com.intellij.util.ui.JBUI): sizes scaled for the screen (this stand-in's scale is 1).
package com.intellij.util.ui

import java.awt.Color
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.border.Border

/**
 * Scaling returns the size unchanged, where the real JBUI multiplies it by the screen's scale
 * factor. The CurrentTheme colours are fixed light-theme values rather than the active theme's.
 */
object JBUI {
  @JvmStatic
  fun scale(size: Int): Int = size

  object Borders {
    @JvmStatic
    fun empty(): Border = BorderFactory.createEmptyBorder()

    @JvmStatic
    fun empty(offsets: Int): Border = empty(offsets, offsets, offsets, offsets)

    @JvmStatic
    fun empty(topAndBottom: Int, leftAndRight: Int): Border = empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight)

    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createEmptyBorder(top, left, bottom, right)

    /** A one-pixel line of [color] along the bottom edge. */
    @JvmStatic
    fun customLineBottom(color: java.awt.Color): Border = BorderFactory.createMatteBorder(0, 0, 1, 0, color)
    @JvmStatic
    fun empty(insets: Insets): Border = empty(insets.top, insets.left, insets.bottom, insets.right)

    @JvmStatic
    fun emptyTop(top: Int): Border = empty(top, 0, 0, 0)
  }

  @JvmStatic
  fun insets(topAndBottom: Int, leftAndRight: Int): Insets = Insets(topAndBottom, leftAndRight, topAndBottom, leftAndRight)

  @JvmStatic
  fun emptyInsets(): Insets = Insets(0, 0, 0, 0)

  /** The light theme's colours. */
  object CurrentTheme {
    object Label {
      @JvmStatic fun foreground(): Color = Color(0x000000)
      @JvmStatic fun disabledForeground(): Color = Color(0x8C8C8C)
    }

    object Focus {
      @JvmStatic fun warningColor(active: Boolean): Color = if (active) Color(0xC7A450) else Color(0xE2CDA0)
    }

    object ActionButton {
      @JvmStatic fun hoverBackground(): Color = Color(0xDFE1E5)
    }
  }
}
