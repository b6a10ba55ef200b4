// Stand-in for the IDE's JBFont (com.intellij.util.ui.JBFont): the label font in heading sizes.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

class JBFont private constructor(font: Font) : Font(font) {
  fun asBold(): JBFont = JBFont(deriveFont(BOLD))

  companion object {
    private fun base(): Font = UIManager.getFont("Label.font") ?: Font(Font.SANS_SERIF, Font.PLAIN, 13)

    @JvmStatic
    fun h2(): JBFont = JBFont(base().deriveFont(base().size2D + 5))

    @JvmStatic
    fun h3(): JBFont = JBFont(base().deriveFont(base().size2D + 3))
  }
}
