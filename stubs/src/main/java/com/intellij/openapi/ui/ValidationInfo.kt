// Stand-in for the IDE's ValidationInfo (com.intellij.openapi.ui.ValidationInfo): a dialog's input error, with the
// component it is about.
package com.intellij.openapi.ui

import javax.swing.JComponent

class ValidationInfo @JvmOverloads constructor(@JvmField val message: String, @JvmField val component: JComponent? = null) {
  @JvmField
  var okEnabled: Boolean = false

  fun withOKEnabled(): ValidationInfo = apply { okEnabled = true }

  override fun toString() = message
}
