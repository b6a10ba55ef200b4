// Stand-in for the IDE's GroupedElementsRenderer (com.intellij.ui.GroupedElementsRenderer): a list row made of the
// item component a subclass creates, below a separator with its group's caption when a group starts there.
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.UIManager

abstract class GroupedElementsRenderer {
  protected var myTextLabel: ErrorLabel = ErrorLabel()
  protected val mySeparatorComponent: SeparatorWithText = createSeparator()
  private val myComponent: JComponent = createItemComponent()
  private val myRendererComponent = JPanel(BorderLayout())

  protected open fun createSeparator(): SeparatorWithText = SeparatorWithText()

  protected abstract fun createItemComponent(): JComponent

  /** The row: the separator captioned [separator] above the item when [hasSeparatorAbove], the item's colours following [isSelected]. */
  protected fun configureComponent(text: String?, tooltip: String?, icon: Icon?, disabledIcon: Icon?, isSelected: Boolean,
                                   hasSeparatorAbove: Boolean, separator: String?, preferredForcedWidth: Int): JComponent {
    myTextLabel.text = text
    myTextLabel.icon = icon
    myTextLabel.disabledIcon = disabledIcon
    myRendererComponent.toolTipText = tooltip
    mySeparatorComponent.caption = separator
    myRendererComponent.removeAll()
    if (hasSeparatorAbove) myRendererComponent.add(mySeparatorComponent, BorderLayout.NORTH)
    myRendererComponent.add(myComponent, BorderLayout.CENTER)
    myComponent.isOpaque = true
    myComponent.background = UIManager.getColor(if (isSelected) "List.selectionBackground" else "List.background")
    myComponent.foreground = UIManager.getColor(if (isSelected) "List.selectionForeground" else "List.foreground")
    if (preferredForcedWidth > 0) myRendererComponent.preferredSize = myRendererComponent.preferredSize.also { it.width = preferredForcedWidth }
    return myRendererComponent
  }

  abstract class List : GroupedElementsRenderer()
}
