// Stand-in for the UI DSL's Panel (com.intellij.ui.dsl.builder.Panel): a column of rows on a GridBagLayout, each
// row a label (if any) and its cells.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

class Panel internal constructor(internal val container: JPanel, internal val dialogPanel: DialogPanel) {
  private var nextY = 0

  init {
    // the rows stay at the top: spare height goes below them, unless a row is resizable
    container.add(javax.swing.Box.createVerticalGlue(), GridBagConstraints().apply { gridy = 100_000; weighty = 1e-3 })
  }

  fun row(label: String? = null, init: Row.() -> Unit): Row = row(label?.let { JLabel(it) }, init)

  fun row(label: JLabel?, init: Row.() -> Unit): Row {
    val row = Row(this, label)
    if (label != null) container.add(label, constraints(0, 1, GridBagConstraints.NONE, 0.0).also { it.anchor = GridBagConstraints.WEST })
    container.add(row.content, constraints(if (label == null) 0 else 1, if (label == null) 2 else 1, GridBagConstraints.HORIZONTAL, 1.0))
    nextY++
    row.init()
    return row
  }

  /** A titled, bordered group of rows, taking the whole width. */
  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row = row {
    // The indent argument is ignored in this stub; the UI DSL indents the group's rows when it is
    // true.
    val groupPanel = JPanel(GridBagLayout())
    groupPanel.border = if (title == null) BorderFactory.createEmptyBorder() else BorderFactory.createTitledBorder(title)
    Panel(groupPanel, dialogPanel).init()
    cell(groupPanel).align(AlignX.FILL)
  }

  /** A group under a title that shows or hides its rows when clicked. */
  fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow {
    val content = JPanel(GridBagLayout())
    content.border = BorderFactory.createEmptyBorder(0, if (indent) 20 else 0, 0, 0)
    Panel(content, dialogPanel).init()
    val collapsible = CollapsibleRow(title, content)
    row { cell(collapsible.component).align(AlignX.FILL) }
    return collapsible
  }

  fun panel(init: Panel.() -> Unit): Row = group(null, false, init)

  fun indent(init: Panel.() -> Unit): Row = row {
    val indented = JPanel(GridBagLayout())
    indented.border = BorderFactory.createEmptyBorder(0, 20, 0, 0)
    Panel(indented, dialogPanel).init()
    cell(indented).align(AlignX.FILL)
  }

  /** One row whose cells are the first column's, then the second's. */
  fun twoColumnsRow(column1: (Row.() -> Unit)?, column2: (Row.() -> Unit)? = null): Row = row {
    column1?.invoke(this)
    column2?.invoke(this)
  }

  fun visible(isVisible: Boolean): Panel = apply { container.isVisible = isVisible }

  fun separator(): Row = row { cell(JSeparator()).align(AlignX.FILL) }

  fun onApply(callback: () -> Unit): Panel = apply { dialogPanel.registerCallbacks(callback, {}, { false }) }

  fun onReset(callback: () -> Unit): Panel = apply { dialogPanel.registerCallbacks({}, callback, { false }) }

  fun onIsModified(callback: () -> Boolean): Panel = apply { dialogPanel.registerCallbacks({}, {}, callback) }

  internal fun constraints(x: Int, width: Int, fill: Int, weightX: Double) = GridBagConstraints().apply {
    gridx = x
    gridy = nextY
    gridwidth = width
    this.fill = fill
    weightx = weightX
    insets = Insets(2, if (x == 0) 0 else 6, 2, 0)
  }

  internal fun constrain(component: JComponent, change: GridBagConstraints.() -> Unit) {
    val layout = container.layout as GridBagLayout
    layout.setConstraints(component, layout.getConstraints(component).apply(change))
    container.revalidate()
  }
}
