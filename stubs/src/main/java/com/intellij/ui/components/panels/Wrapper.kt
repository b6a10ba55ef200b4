// Stand-in for the IDE's Wrapper (com.intellij.ui.components.panels.Wrapper): a panel that holds one component.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class Wrapper() : JPanel(BorderLayout()) {
  constructor(wrapped: JComponent) : this() {
    setContent(wrapped)
  }

  open fun setContent(wrapped: JComponent?) {
    if (componentCount == 1 && getComponent(0) === wrapped) return
    removeAll()
    wrapped?.let { add(it, BorderLayout.CENTER) }
    revalidate()
    repaint()
  }

  fun isNull(): Boolean = componentCount == 0
}
