// Stands in for the IDE's action group of the actions added to it.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

open class DefaultActionGroup(text: String? = null, description: String? = null, icon: Icon? = null) : ActionGroup(text, description, icon) {
  private val actions = mutableListOf<AnAction>()

  constructor(actions: List<AnAction>) : this() {
    addAll(actions)
  }

  fun add(action: AnAction) {
    actions += action
  }

  fun addAll(actions: Collection<AnAction>) {
    this.actions += actions
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
}
