// Stand-in for the IDE's component size helpers (com.intellij.ui.util: preferredHeight, preferredWidth, setMaximumWidth).
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

var JComponent.preferredHeight: Int
  get() = preferredSize.height
  set(value) { preferredSize = Dimension(preferredSize.width, value) }

var JComponent.preferredWidth: Int
  get() = preferredSize.width
  set(value) { preferredSize = Dimension(value, preferredSize.height) }

fun JComponent.setMaximumWidth(width: Int) {
  maximumSize = Dimension(width, maximumSize.height)
}
