// Stands in for the IDE's action button: an icon button that updates the action's presentation and performs it.
package com.intellij.openapi.actionSystem.impl

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import java.awt.Dimension
import javax.swing.JButton

open class ActionButton(
  private val action: AnAction,
  private val presentation: Presentation,
  private val place: String,
  minimumSize: Dimension,
) : JButton(presentation.icon) {
  /**
   * Tooltip, enabled state and text are read once here; the platform's button follows later
   * changes to the presentation.
   */
  init {
    toolTipText = presentation.text
    isEnabled = presentation.isEnabled
    isContentAreaFilled = false
    isFocusable = false
    setMinimumSize(minimumSize)
    preferredSize = Dimension(maxOf(minimumSize.width, (icon?.iconWidth ?: 0) + 4), maxOf(minimumSize.height, (icon?.iconHeight ?: 0) + 4))
    if (icon == null) text = presentation.text
    addActionListener {
      val event = AnActionEvent(DataManager.getInstance().getDataContext(this), presentation, place)
      action.update(event)
      if (presentation.isEnabled) action.actionPerformed(event)
    }
  }
}
