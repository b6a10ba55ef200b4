// Stand-in for the IDE's DefaultActionGroup (com.intellij.openapi.actionSystem): a list of actions shown together.
package com.intellij.openapi.actionSystem

open class DefaultActionGroup(actions: List<AnAction> = emptyList()) {
  private val actions = actions.toMutableList()

  val childActions: List<AnAction> get() = actions

  fun add(action: AnAction) {
    actions += action
  }
}
