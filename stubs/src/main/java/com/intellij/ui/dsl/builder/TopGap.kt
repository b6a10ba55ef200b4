// Stand-in for the UI DSL's TopGap (com.intellij.ui.dsl.builder.TopGap): space above a row, in pixels.
package com.intellij.ui.dsl.builder

enum class TopGap(internal val size: Int) { NONE(0), SMALL(6), MEDIUM(12) }
