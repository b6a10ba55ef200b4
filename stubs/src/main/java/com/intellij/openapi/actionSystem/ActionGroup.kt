// Stands in for the IDE's action group: an action holding child actions, shown as a popup or inline.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

abstract class ActionGroup(text: String? = null, description: String? = null, icon: Icon? = null) : AnAction(text, description, icon) {
  var isPopup: Boolean = false

  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  /** A group is not performed: its children are. */
  override fun actionPerformed(e: AnActionEvent) {}
}
