/*
 * Renders each repository connection in a list as its name, with surrounding whitespace trimmed,
 * in gray text.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.repo.branches

import circlet.rd.api.spaceport.RdRepoConnection
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

internal class RepoSelectorRenderer : ColoredListCellRenderer<RdRepoConnection>() {
  override fun customizeCellRenderer(
    list: JList<out RdRepoConnection>,
    value: RdRepoConnection,
    index: Int,
    selected: Boolean,
    hasFocus: Boolean
  ) {
    // Selection and focus are ignored, so every row keeps the same gray style.
    append(value.name.trim(), SimpleTextAttributes.GRAYED_ATTRIBUTES)
  }
}
