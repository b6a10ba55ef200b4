// Stand-in for the IDE's JBUI (com.intellij.util.ui.JBUI): sizes scaled for the screen (this stand-in's scale is 1).
package com.intellij.util.ui

import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
  @JvmStatic
  fun scale(size: Int): Int = size

  object Borders {
    @JvmStatic
    fun empty(): Border = BorderFactory.createEmptyBorder()

    @JvmStatic
    fun empty(topAndBottom: Int, leftAndRight: Int): Border = empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight)

    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createEmptyBorder(top, left, bottom, right)

    /** A one-pixel line of [color] along the bottom edge. */
    @JvmStatic
    fun customLineBottom(color: java.awt.Color): Border = BorderFactory.createMatteBorder(0, 0, 1, 0, color)
  }
}
