// Stand-in for the UI DSL's Align (com.intellij.ui.dsl.builder.Align): where a cell's component sits in its space.
package com.intellij.ui.dsl.builder

sealed interface Align {
  companion object {
    @JvmField val FILL: Align = AlignBoth(AlignX.FILL, AlignY.FILL)
    @JvmField val CENTER: Align = AlignBoth(AlignX.CENTER, AlignY.CENTER)
  }
}

/** Both directions at once. */
internal data class AlignBoth(val x: AlignX, val y: AlignY) : Align
