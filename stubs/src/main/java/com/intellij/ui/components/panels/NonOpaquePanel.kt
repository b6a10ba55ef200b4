// Stand-in for the IDE's NonOpaquePanel (com.intellij.ui.components.panels.NonOpaquePanel): a transparent Wrapper.
package com.intellij.ui.components.panels

import java.awt.LayoutManager

open class NonOpaquePanel(layout: LayoutManager? = null) : Wrapper() {
  init {
    isOpaque = false
    layout?.let { setLayout(it) }
  }
}
