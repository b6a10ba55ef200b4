// Stand-in for the UI DSL's gaps (com.intellij.ui.dsl.gridLayout.UnscaledGaps), in pixels.
package com.intellij.ui.dsl.gridLayout

data class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
  companion object {
    @JvmField
    val EMPTY = UnscaledGaps()
  }
}
