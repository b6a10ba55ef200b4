// Stand-in for the IDE's JBLoadingPanel (com.intellij.ui.components): a panel that shows "Loading…" over its content
// until loading stops.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.Component
import java.awt.LayoutManager
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * The parent Disposable is ignored here, while the IDE's panel registers its loading decorator
 * with it.
 */
open class JBLoadingPanel(layout: LayoutManager?, @Suppress("UNUSED_PARAMETER") parent: Disposable) : JPanel(BorderLayout()) {
  private val content = JPanel(layout ?: BorderLayout()).apply { isOpaque = false }
  private val loading = JLabel("Loading\u2026", SwingConstants.CENTER)

  init {
    super.addImpl(content, BorderLayout.CENTER, -1)
  }

  override fun addImpl(comp: Component, constraints: Any?, index: Int) {
    content.add(comp, constraints, index)
  }

  fun startLoading() {
    content.isVisible = false
    super.addImpl(loading, BorderLayout.NORTH, -1)
    revalidate()
  }

  fun stopLoading() {
    remove(loading)
    content.isVisible = true
    revalidate()
    repaint()
  }

  val isLoading: Boolean get() = loading.parent === this
}
