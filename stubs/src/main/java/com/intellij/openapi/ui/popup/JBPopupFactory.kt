// Stand-in for the IDE's JBPopupFactory (com.intellij.openapi.ui.popup): popups of an action group, one item for each
// action (a line for a separator); choosing one runs it in the given data context.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import java.awt.Component
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

open class JBPopupFactory {
  enum class ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  fun createActionGroupPopup(title: String?, group: DefaultActionGroup, dataContext: DataContext,
                             aid: ActionSelectionAid?, showDisabledActions: Boolean): JBPopup {
    val menu = JPopupMenu(title)
    for (action in group.childActions) {
      if (action is Separator) { menu.addSeparator(); continue }
      val presentation = action.templatePresentation.clone()
      menu.add(JMenuItem(presentation.text, presentation.icon)).addActionListener { action.actionPerformed(AnActionEvent(dataContext, presentation)) }
    }
    return object : JBPopup {
      override fun showUnderneathOf(component: Component) = menu.show(component, 0, component.height)
      override fun dispose() { menu.isVisible = false }
    }
  }

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
