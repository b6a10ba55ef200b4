// Stand-in for the IDE's JBColor (com.intellij.ui.JBColor): colors of the light theme.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, @Suppress("UNUSED_PARAMETER") dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField val lightGray: Color = Color.LIGHT_GRAY

    @JvmStatic
    fun border(): Color = Color(0xD3D5DB)
  }
}
