// Stand-in for the IDE's GroupHeaderSeparator (com.intellij.ui.GroupHeaderSeparator): a list group's caption with
// [labelInsets] around it and a line above it unless hidden.
package com.intellij.ui

import java.awt.Insets
import javax.swing.border.EmptyBorder

open class GroupHeaderSeparator(labelInsets: Insets) : SeparatorWithText() {
  private var hideLine = false

  init {
    border = EmptyBorder(labelInsets)
  }

  override val drawsLine: Boolean get() = !hideLine

  fun setHideLine(hideLine: Boolean) {
    this.hideLine = hideLine
  }
}
