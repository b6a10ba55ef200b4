/*
 * Builds a standalone "more" button that opens a popup menu of actions underneath itself when
 * clicked. The action is created first and refers to the button through a late-initialized
 * variable, which is set to the button before `create` returns, so every click can anchor its
 * popup to that button.
 */
package com.intellij.spaceport.gateway.rd

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import javax.swing.JComponent

object SpaceRdMoreActionButtonFactory {
    fun create(actionGroupProvider: () -> ActionGroup): JComponent {
        // Assigned only once the button below exists; clicks can only come after `create` returns,
        // so the variable is set by then.
        lateinit var componentForPopupLocation: JComponent
        val moreAction = object : AnAction(AllIcons.Actions.More) {
            override fun actionPerformed(e: AnActionEvent) {
                // The provider is called on every click, so the popup's contents can differ
                // between openings.
                val group = actionGroupProvider()
                val popup = JBPopupFactory.getInstance()
                    .createActionGroupPopup(
                        null,
                        group,
                        e.dataContext,
                        JBPopupFactory.ActionSelectionAid.MNEMONICS,
                        false,
                    )
                popup.showUnderneathOf(componentForPopupLocation)
            }
        }
        val actionButton = ActionButton(
            moreAction,
            moreAction.templatePresentation.clone(),
            "unknown",
            ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE,
        )
        // This assignment must happen before the return so that `actionPerformed` can read the
        // anchor.
        componentForPopupLocation = actionButton
        return componentForPopupLocation
    }
}
