// Stand-in for the IDE's component size helpers (com.intellij.ui.util.preferredHeight).
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

var JComponent.preferredHeight: Int
  get() = preferredSize.height
  set(value) { preferredSize = Dimension(preferredSize.width, value) }
