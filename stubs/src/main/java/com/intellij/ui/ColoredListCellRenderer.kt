// Stand-in for the IDE's ColoredListCellRenderer (com.intellij.ui.ColoredListCellRenderer): a list cell made of text
// fragments; the grayed ones are shown gray.
package com.intellij.ui

import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

abstract class ColoredListCellRenderer<T> : JLabel(), ListCellRenderer<T> {
  private val fragments = StringBuilder()

  init {
    isOpaque = true
  }

  protected abstract fun customizeCellRenderer(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean)

  fun append(fragment: String) = append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES)

  fun append(fragment: String, attributes: SimpleTextAttributes) {
    val escaped = fragment.replace("&", "&amp;").replace("<", "&lt;")
    val color = attributes.fgColor
    fragments.append(if (color == null) escaped else "<font color='#%06x'>%s</font>".format(color.rgb and 0xFFFFFF, escaped))
  }

  override fun getListCellRendererComponent(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
    fragments.setLength(0)
    icon = null
    background = if (selected) list.selectionBackground else list.background
    foreground = if (selected) list.selectionForeground else list.foreground
    customizeCellRenderer(list, value, index, selected, hasFocus)
    text = "<html>$fragments</html>"
    return this
  }
}
