// Stand-in for the IDE's JBPopupFactory (com.intellij.openapi.ui.popup.JBPopupFactory): popups of an action group (a
// menu item per action, enabled as its update says), of a component, and HTML text balloons.
package com.intellij.openapi.ui.popup

import java.awt.Color
import javax.swing.Icon
import javax.swing.event.HyperlinkListener

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import javax.swing.JComponent
import javax.swing.JMenuItem

/**
 * Unlike the IDE's factory, this one ignores the selection aid, so menu items get no numbering,
 * mnemonics or speed search, and it drops a balloon's icon and hyperlink listener, so links in a
 * balloon do nothing.
 */
class JBPopupFactory private constructor() {
  enum class ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext,
                             selectionAidMethod: ActionSelectionAid?, showDisabledActions: Boolean): JBPopup {
    val popup = ComponentPopup(null)
    title?.let { popup.menu.label = it }
    for (action in actionGroup.getChildren(null)) {
      if (action is Separator) {
        popup.menu.addSeparator()
        continue
      }
      val presentation = action.templatePresentation.clone()
      val event = AnActionEvent(dataContext, presentation, "popup")
      action.update(event)
      if (!presentation.isVisible || (!presentation.isEnabled && !showDisabledActions)) continue
      popup.menu.add(JMenuItem(presentation.text, presentation.icon).apply {
        isEnabled = presentation.isEnabled
        addActionListener { action.actionPerformed(event) }
      })
    }
    return popup
  }

  fun createComponentPopupBuilder(content: JComponent, @Suppress("UNUSED_PARAMETER") preferableFocusComponent: JComponent?): ComponentPopupBuilder =
    ComponentPopupBuilder(content)

  class ComponentPopupBuilder(private val content: JComponent) {
    fun createPopup(): JBPopup = ComponentPopup(content)
  }

  fun createHtmlTextBalloonBuilder(htmlContent: String, icon: Icon?, fillColor: Color?, listener: HyperlinkListener?): BalloonBuilder =
    BalloonBuilder(htmlContent, fillColor)

  companion object {
    private val INSTANCE = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = INSTANCE
  }
}
