// Stand-in for the UI DSL's Row (com.intellij.ui.dsl.builder.Row): one line of a panel, its cells left to right.
package com.intellij.ui.dsl.builder

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JEditorPane
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import javax.swing.ListCellRenderer
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.ActionLink
import javax.swing.ComboBoxModel

class Row internal constructor(private val parent: Panel, private val rowLabel: JLabel?) {
  internal val content = JPanel(object : GridBagLayout() {
    // a cell is laid out no narrower than its minimum width (a wrapping text area prefers less: 100 px until laid out)
    override fun getLayoutInfo(parent: java.awt.Container, sizeflag: Int): java.awt.GridBagLayoutInfo {
      parent.components.forEach { lookupConstraints(it).ipadx = if (sizeflag == PREFERREDSIZE) maxOf(0, it.minimumSize.width - it.preferredSize.width) else 0 }
      return super.getLayoutInfo(parent, sizeflag)
    }
  }).apply {
    // the cells stay on the left: spare width goes after them, unless a cell takes it
    add(javax.swing.Box.createHorizontalGlue(), GridBagConstraints().apply { gridx = 100_000; weightx = 1e-3 })
  }
  private var nextX = 0

  fun <T : JComponent> cell(component: T): Cell<T> {
    content.add(component, GridBagConstraints().apply {
      gridx = nextX++
      anchor = GridBagConstraints.WEST
      insets = Insets(0, if (gridx == 0) 0 else 6, 0, 0)
    })
    return Cell(component, this, parent.dialogPanel)
  }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  /** HTML text (an editor pane that is not editable and paints no background). */
  fun text(text: String): Cell<JEditorPane> = cell(JEditorPane("text/html", text).apply {
    isEditable = false
    isOpaque = false
    border = null
    putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true)
  })

  /** A grey note; its text is HTML, wrapped at [maxLineLength] characters when that is given. */
  fun comment(text: String, maxLineLength: Int = 0): Cell<JEditorPane> = cell(CommentPane(maxLineLength).apply { this.text = text })

  /** A help mark whose tooltip is [description]. */
  fun contextHelp(description: String): Cell<JLabel> = cell(ContextHelpLabel.create(description))

  fun link(text: String, action: (java.awt.event.ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text, action))

  /**
   * The project is ignored in this stub, while the UI DSL hands it to the file chooser that the
   * browse button opens.
   */
  fun textFieldWithBrowseButton(descriptor: FileChooserDescriptor, project: Project?, fileChosen: (VirtualFile) -> String):
    Cell<TextFieldWithBrowseButton> = cell(TextFieldWithBrowseButton(descriptor, fileChosen))

  fun <T> comboBox(model: ComboBoxModel<T>): Cell<ComboBox<T>> = cell(ComboBox(model))

  /** Shows the row only while [property] is true. */
  fun visibleIf(property: AtomicProperty<Boolean>): Row = apply {
    visible(property.get())
    property.afterChange { visible(it) }
  }

  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  fun checkBox(text: String): Cell<JCheckBox> = cell(JCheckBox(text))

  fun textField(): Cell<JBTextField> = cell(JBTextField())

  fun textArea(): Cell<JBTextArea> = cell(JBTextArea())

  fun button(text: String, action: (java.awt.event.ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { action(it) } })

  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> =
    cell(ComboBox<T>().apply {
      items.forEach { addItem(it) }
      if (renderer != null) this.renderer = renderer
    })

  fun scrollCell(component: JComponent): Cell<JScrollPane> = cell(JScrollPane(component))

  fun placeholder(): Placeholder = newPlaceholder()

  fun browserLink(text: String, url: String): Cell<com.intellij.ui.components.BrowserLink> =
    cell(com.intellij.ui.components.BrowserLink(text, url))

  /** Gaps around the row's content. */
  fun customize(gaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps): Row = apply {
    content.border = javax.swing.BorderFactory.createEmptyBorder(gaps.top, gaps.left, gaps.bottom, gaps.right)
  }

  fun visible(isVisible: Boolean): Row = apply {
    content.isVisible = isVisible
    rowLabel?.isVisible = isVisible
  }

  fun enabled(isEnabled: Boolean): Row = apply {
    content.components.forEach { it.isEnabled = isEnabled }
    rowLabel?.isEnabled = isEnabled
  }

  fun topGap(gap: TopGap): Row = apply { setGaps(top = gap.size) }

  fun bottomGap(gap: BottomGap): Row = apply { setGaps(bottom = gap.size) }

  /** The row takes the panel's spare height. */
  fun resizableRow(): Row = apply {
    parent.constrain(content) { weighty = 1.0; fill = GridBagConstraints.BOTH }
  }

  private fun setGaps(top: Int? = null, bottom: Int? = null) = parent.constrain(content) {
    insets = Insets(top ?: insets.top, insets.left, bottom ?: insets.bottom, insets.right)
  }

  internal fun constrain(component: JComponent, change: GridBagConstraints.() -> Unit) {
    val layout = content.layout as GridBagLayout
    layout.setConstraints(component, layout.getConstraints(component).apply(change))
    content.revalidate()
  }
}

private class CommentPane(private val maxLineLength: Int) : JEditorPane("text/html", "") {
  init {
    isEditable = false
    isOpaque = false
    foreground = java.awt.Color.GRAY
    putClientProperty(HONOR_DISPLAY_PROPERTIES, true)
  }

  /** A new text is measured anew, not wrapped at the width that the former text had. */
  override fun setText(t: String?) {
    super.setText(t)
    setSize(0, 0)
  }

  override fun getPreferredSize(): java.awt.Dimension {
    val preferred = super.getPreferredSize()
    val max = maxLineLength * getFontMetrics(font).charWidth('n')
    if (maxLineLength <= 0 || preferred.width <= max) return preferred
    setSize(max, Short.MAX_VALUE.toInt())
    return java.awt.Dimension(max, super.getPreferredSize().height)
  }
}
