// Stand-in for the IDE's blank icon (com.intellij.util.ui.EmptyIcon): paints nothing; the project's own icons are
// blank placeholders made of it.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class EmptyIcon private constructor(private val size: Int) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = size
  override fun getIconHeight(): Int = size

  companion object {
    @JvmField val ICON_16: Icon = EmptyIcon(16)
  }
}
