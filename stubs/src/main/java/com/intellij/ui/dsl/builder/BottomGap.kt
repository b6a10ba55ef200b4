// Stand-in for the UI DSL's BottomGap (com.intellij.ui.dsl.builder.BottomGap): space below a row, in pixels.
package com.intellij.ui.dsl.builder

enum class BottomGap(internal val size: Int) { NONE(0), SMALL(6), MEDIUM(12) }
