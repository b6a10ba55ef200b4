// Stand-in for the IDE's IdeBorderFactory (com.intellij.ui): a one-pixel line on the given sides.
package com.intellij.ui

import java.awt.Color
import javax.swing.BorderFactory
import javax.swing.border.Border

object IdeBorderFactory {
  @JvmStatic
  fun createBorder(color: Color, sides: Int): Border {
    fun on(side: Int) = if (sides and side != 0) 1 else 0
    return BorderFactory.createMatteBorder(on(SideBorder.TOP), on(SideBorder.LEFT), on(SideBorder.BOTTOM), on(SideBorder.RIGHT), color)
  }
}
