package com.intellij.docker.ui.utils

import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent

/** Shows [component] as the panel's only content. */
fun BorderLayoutPanel.setContent(component: JComponent) {
  removeAll()
  addToCenter(component)
  // Without revalidate and repaint, a panel already on screen keeps showing its old content.
  revalidate()
  repaint()
}
