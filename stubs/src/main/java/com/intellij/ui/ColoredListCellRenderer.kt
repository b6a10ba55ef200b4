// Stand-in for the IDE's ColoredListCellRenderer (com.intellij.ui.ColoredListCellRenderer): a list cell made of text
// fragments, each in its own style and colour (shown as one HTML label), and an icon.
package com.intellij.ui

import java.awt.Component
import java.awt.Font
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

abstract class ColoredListCellRenderer<T> : JLabel(), ListCellRenderer<T> {
  private val fragments = StringBuilder()

  protected abstract fun customizeCellRenderer(list: JList<out T?>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean)

  fun append(fragment: String) = append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES)

  fun append(fragment: String, attributes: SimpleTextAttributes) {
    var html = fragment.replace("&", "&amp;").replace("<", "&lt;").replace(" ", "&nbsp;")
    if (attributes.style and Font.ITALIC != 0) html = "<i>$html</i>"
    if (attributes.style and Font.BOLD != 0) html = "<b>$html</b>"
    attributes.fgColor?.let { html = "<font color='#%06x'>$html</font>".format(it.rgb and 0xffffff) }
    fragments.append(html)
    text = "<html>$fragments</html>"
  }

  override fun getListCellRendererComponent(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
    fragments.setLength(0)
    text = ""
    icon = null
    isOpaque = true
    background = if (selected) list.selectionBackground else list.background
    foreground = if (selected) list.selectionForeground else list.foreground
    font = list.font
    customizeCellRenderer(list, value, index, selected, hasFocus)
    return this
  }
}
