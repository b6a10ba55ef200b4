// Stand-in for the UI DSL's placeholder (com.intellij.ui.dsl.builder.Placeholder): a cell whose component can be
// replaced.
package com.intellij.ui.dsl.builder

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class Placeholder internal constructor(private val cell: Cell<JPanel>) {
  var component: JComponent? = null
    set(value) {
      field = value
      cell.component.removeAll()
      value?.let { cell.component.add(it, BorderLayout.CENTER) }
      cell.component.revalidate()
      cell.component.repaint()
    }

  fun align(align: Align): Placeholder = apply { cell.align(align) }
}

internal fun Row.newPlaceholder(): Placeholder = Placeholder(cell(JPanel(BorderLayout()).apply { isOpaque = false }))
