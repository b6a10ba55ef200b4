// Stand-in for the IDE's JBColor (com.intellij.ui.JBColor): a color of the light theme.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, @Suppress("UNUSED_PARAMETER") dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmStatic
    fun border(): Color = Color(0xD3D5DB)
  }
}
