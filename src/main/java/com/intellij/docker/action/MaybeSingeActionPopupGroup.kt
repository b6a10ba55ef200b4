package com.intellij.docker.action

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/** A group shown as a popup of its children, or inline when it has a single child; hidden when it has none (as by default). */
open class MaybeSingeActionPopupGroup : ActionGroup() {
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = emptyArray()

  override fun update(e: AnActionEvent) {
    val children = getChildren(e)
    // With one child the group is no popup, so that child shows inline. With none, the group is
    // hidden.
    isPopup = children.size > 1
    e.presentation.isEnabledAndVisible = children.isNotEmpty()
  }
}
