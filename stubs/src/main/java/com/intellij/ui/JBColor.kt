// Stand-in for the IDE's JBColor (com.intellij.ui.JBColor): colours of the light theme.
package com.intellij.ui

import java.awt.Color

object JBColor {
  @JvmField val lightGray: Color = Color.LIGHT_GRAY
}
