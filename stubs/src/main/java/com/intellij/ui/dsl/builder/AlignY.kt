// Stand-in for the UI DSL's AlignY (com.intellij.ui.dsl.builder.AlignY): a cell's vertical placement.
package com.intellij.ui.dsl.builder

sealed class AlignY : Align {
  object TOP : AlignY()
  object CENTER : AlignY()
  object BOTTOM : AlignY()
  object FILL : AlignY()
}
