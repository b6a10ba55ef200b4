// Stand-in for the IDE's JBColor (com.intellij.ui.JBColor): a colour for the light theme (this stand-in's only one),
// and the theme's border colour.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Int, @Suppress("UNUSED_PARAMETER") dark: Int) : Color(regular) {
  companion object {
    @JvmStatic
    fun border(): Color = Color(0xD3D5DB)
  }
}
