// Stand-in for the UI DSL's AlignX (com.intellij.ui.dsl.builder.AlignX): a cell's horizontal placement.
package com.intellij.ui.dsl.builder

sealed class AlignX : Align {
  object LEFT : AlignX()
  object CENTER : AlignX()
  object RIGHT : AlignX()
  object FILL : AlignX()
}
