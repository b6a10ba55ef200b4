// Stand-in for the IDE's SSH configuration chooser (com.intellij.ssh.ui.unified.SshConfigComboBox): a Swing combo
// box of the saved configurations (SshConfigManager), with an empty first entry for none.
package com.intellij.ssh.ui.unified

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager

class SshConfigComboBox(private val project: Project?, parentDisposable: Disposable, visibility: SshConfigVisibility) : ComboBox<SshConfig?>() {
  /** Fills the list again from the saved configurations, keeping the selection when it is still there. */
  fun reload() {
    val selected = selectedPresentableId
    removeAllItems()
    addItem(null)
    SshConfigManager.getInstance(project).configs.forEach { addItem(it) }
    select(selected)
  }

  fun select(config: SshConfig?) {
    selectedItem = config?.let { c -> (0 until itemCount).map { getItemAt(it) }.firstOrNull { it?.id == c.id } }
  }

  /** The chosen configuration (its `id` is what a caller stores), or null when none is chosen. */
  val selectedPresentableId: SshConfig? get() = selectedItem as SshConfig?
}
