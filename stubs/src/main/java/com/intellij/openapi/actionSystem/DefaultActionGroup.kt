// Stands in for the IDE's default action group: a list of actions.
package com.intellij.openapi.actionSystem

open class DefaultActionGroup(actions: List<AnAction> = emptyList()) : ActionGroup() {
  private val children = ArrayList(actions)

  constructor(vararg actions: AnAction) : this(actions.toList())

  fun add(action: AnAction) {
    children.add(action)
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}
