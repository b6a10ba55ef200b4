// Stand-in for the IDE's component size helpers (com.intellij.ui.util).
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

fun JComponent.setMaximumWidth(width: Int) {
  maximumSize = Dimension(width, maximumSize.height)
}
