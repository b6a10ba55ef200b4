// Stand-in for the IDE's IdeBorderFactory (com.intellij.ui.IdeBorderFactory): a one-pixel line on the sides given
// as SideBorder flags (LEFT 1, TOP 2, RIGHT 4, BOTTOM 8).
package com.intellij.ui

import java.awt.Color
import javax.swing.BorderFactory
import javax.swing.border.Border

object IdeBorderFactory {
  @JvmStatic
  fun createBorder(color: Color, borders: Int): Border =
    BorderFactory.createMatteBorder(if (borders and 2 != 0) 1 else 0, if (borders and 1 != 0) 1 else 0,
                                    if (borders and 8 != 0) 1 else 0, if (borders and 4 != 0) 1 else 0, color)
}
