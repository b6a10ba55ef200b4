// Stand-in for the IDE's component size helpers (com.intellij.ui.util.preferredWidth).
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

var JComponent.preferredWidth: Int
  get() = preferredSize.width
  set(value) { preferredSize = Dimension(value, preferredSize.height) }
