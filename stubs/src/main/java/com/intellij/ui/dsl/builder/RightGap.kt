// Stand-in for the UI DSL's RightGap (com.intellij.ui.dsl.builder.RightGap): space after a cell, in pixels.
package com.intellij.ui.dsl.builder

enum class RightGap(internal val size: Int) { SMALL(6), COLUMNS(16) }
