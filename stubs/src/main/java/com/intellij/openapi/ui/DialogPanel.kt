// Stand-in for the IDE's DialogPanel (com.intellij.openapi.ui.DialogPanel): the panel the UI DSL builds; it applies
// its cells' values to their bound properties, resets them from there, and tells whether they differ.
package com.intellij.openapi.ui

import java.awt.GridBagLayout
import javax.swing.JPanel

class DialogPanel : JPanel(GridBagLayout()) {
  internal val applyCallbacks = mutableListOf<() -> Unit>()
  internal val resetCallbacks = mutableListOf<() -> Unit>()
  internal val isModifiedCallbacks = mutableListOf<() -> Boolean>()

  fun apply() = applyCallbacks.forEach { it() }

  fun reset() = resetCallbacks.forEach { it() }

  fun isModified(): Boolean = isModifiedCallbacks.any { it() }

  fun withBorder(border: javax.swing.border.Border): DialogPanel = apply { this.border = border }

  fun withBackground(color: java.awt.Color): DialogPanel = apply { background = color }

  fun registerCallbacks(apply: () -> Unit, reset: () -> Unit, isModified: () -> Boolean) {
    applyCallbacks += apply
    resetCallbacks += reset
    isModifiedCallbacks += isModified
  }
}
