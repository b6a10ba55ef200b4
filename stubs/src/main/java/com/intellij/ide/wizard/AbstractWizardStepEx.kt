// Stand-in for the IDE's AbstractWizardStepEx (com.intellij.ide.wizard): a step of a wizard: its component, and what it
// keeps when the wizard goes on.
package com.intellij.ide.wizard

import javax.swing.JComponent

abstract class AbstractWizardStepEx(val title: String?) {
  abstract fun getComponent(): JComponent

  /** Keeps what the step's component holds; called when the wizard leaves the step forwards. */
  open fun commit() {}
}
