// Stand-in for the IDE's JBLoadingPanel (com.intellij.ui.components.JBLoadingPanel): a panel of the given layout that
// shows a "Loading…" text over its content while loading.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import java.awt.Graphics
import java.awt.LayoutManager
import javax.swing.JPanel

open class JBLoadingPanel(manager: LayoutManager?, @Suppress("UNUSED_PARAMETER") parent: Disposable) : JPanel(manager) {
  var isLoading: Boolean = false
    private set

  fun startLoading() {
    isLoading = true
    repaint()
  }

  fun stopLoading() {
    isLoading = false
    repaint()
  }

  override fun paintChildren(g: Graphics) {
    super.paintChildren(g)
    if (isLoading) {
      val text = "Loading\u2026"
      g.drawString(text, (width - g.fontMetrics.stringWidth(text)) / 2, height / 2)
    }
  }
}
