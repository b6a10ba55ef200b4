// Stand-in for the IDE's NonOpaquePanel (com.intellij.ui.components.panels): a Wrapper that paints no background.
package com.intellij.ui.components.panels

import java.awt.LayoutManager

open class NonOpaquePanel(layout: LayoutManager) : Wrapper() {
  init {
    this.layout = layout
    isOpaque = false
  }
}
