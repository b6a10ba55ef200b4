// Stand-in for the IDE's SimpleColoredComponent (com.intellij.ui): a label made of text fragments, each in its own
// style and colour (drawn as HTML).
package com.intellij.ui

import java.awt.Font
import javax.swing.JLabel

open class SimpleColoredComponent : JLabel() {
  /** Space between the border and the text. */
  var ipad: java.awt.Insets = java.awt.Insets(1, 2, 1, 2)
    set(value) { field = value; border = javax.swing.BorderFactory.createCompoundBorder(myBorder, javax.swing.border.EmptyBorder(value)) }

  /** The border around the padding. */
  @Suppress("PropertyName")
  var myBorder: javax.swing.border.Border? = null
    set(value) { field = value; ipad = ipad }

  private val fragments = mutableListOf<Pair<String, SimpleTextAttributes>>()

  fun append(fragment: String) = append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES)

  fun append(fragment: String, attributes: SimpleTextAttributes) {
    fragments += fragment to attributes
    redraw()
  }

  fun append(text: ColoredText) = text.fragments.forEach { (fragment, attributes) -> append(fragment, attributes) }

  fun clear() {
    fragments.clear()
    redraw()
  }

  private fun redraw() {
    text = "<html>" + fragments.joinToString("") { (fragment, attributes) ->
      val escaped = com.intellij.openapi.util.text.Strings.escapeXmlEntities(fragment)
      val italic = if (attributes.style and Font.ITALIC != 0) "<i>$escaped</i>" else escaped
      val styled = if (attributes.style and Font.BOLD != 0) "<b>$italic</b>" else italic
      attributes.fgColor?.let { "<font color='#%06x'>%s</font>".format(it.rgb and 0xFFFFFF, styled) } ?: styled
    } + "</html>"
  }
}
