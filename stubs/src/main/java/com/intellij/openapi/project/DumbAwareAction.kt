// Stands in for the IDE's action that works while indexes are built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class DumbAwareAction(text: String? = null, description: String? = null, icon: Icon? = null) : AnAction(text, description, icon), DumbAware {
  companion object {
    /** An action of [text] that runs [perform]. */
    @JvmStatic
    fun create(text: String?, perform: (AnActionEvent) -> Unit): DumbAwareAction = object : DumbAwareAction(text) {
      override fun actionPerformed(e: AnActionEvent) = perform(e)
    }
  }
}
