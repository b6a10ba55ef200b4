// Stand-in for the IDE's BoundConfigurable (com.intellij.openapi.options): a settings page on a UI DSL panel, whose
// bindings apply, reset and compare it.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent

abstract class BoundConfigurable(private val displayName: String, val helpTopic: String? = null) : Configurable {
  private var panel: DialogPanel? = null

  abstract fun createPanel(): DialogPanel

  override fun getDisplayName(): String = displayName
  override fun createComponent(): JComponent = panel ?: createPanel().also { panel = it }
  override fun isModified(): Boolean = panel?.isModified() ?: false
  override fun apply() { panel?.apply() }
  override fun reset() { panel?.reset() }
}
