// Stand-in for the UI DSL's CollapsibleRow (com.intellij.ui.dsl.builder.CollapsibleRow): a titled group whose rows
// show while it is expanded; clicking the title expands or collapses it.
package com.intellij.ui.dsl.builder

import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class CollapsibleRow internal constructor(private val title: String, private val content: JComponent) {
  private val header = JLabel()
  internal val component = JPanel(BorderLayout())

  var expanded: Boolean = false
    set(value) {
      field = value
      content.isVisible = value
      header.text = (if (value) "▾ " else "▸ ") + title
      component.revalidate()
    }

  init {
    component.add(header, BorderLayout.NORTH)
    component.add(content, BorderLayout.CENTER)
    header.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) { expanded = !expanded }
    })
    expanded = false
  }
}
