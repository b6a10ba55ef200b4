// Stand-in for the UI DSL's Cell (com.intellij.ui.dsl.builder.Cell): one component of a row, its placement and its
// binding to a property (the component shows the property's value at once; the panel's apply() writes it back).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.validation.ValidationInfoBuilder
import java.awt.Color
import java.awt.GridBagConstraints
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.text.JTextComponent
import com.intellij.ui.layout.ComponentPredicate

class Cell<out T : JComponent> internal constructor(val component: T, private val row: Row, private val dialogPanel: DialogPanel) {

  fun align(align: Align): Cell<T> = apply {
    row.constrain(component) {
      val (x, y) = when (align) {
        is AlignBoth -> align.x to align.y
        is AlignX -> align to null
        is AlignY -> null to align
      }
      when (x) {
        AlignX.FILL -> { fill = if (y == AlignY.FILL) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL; weightx = 1.0 }
        AlignX.CENTER -> anchor = GridBagConstraints.CENTER
        AlignX.RIGHT -> { anchor = GridBagConstraints.EAST; weightx = 1.0 }
        else -> {}
      }
      if (y == AlignY.FILL) { fill = if (x == AlignX.FILL) GridBagConstraints.BOTH else GridBagConstraints.VERTICAL; weighty = 1.0 }
    }
  }

  /** Space after the cell. */
  fun gap(rightGap: RightGap): Cell<T> = apply { row.constrain(component) { insets = java.awt.Insets(insets.top, insets.left, insets.bottom, rightGap.size) } }

  /** The cell takes the row's spare width. */
  fun resizableColumn(): Cell<T> = apply { row.constrain(component) { weightx = 1.0 } }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  /** Gaps around the component. */
  fun customize(gaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps): Cell<T> = apply {
    row.constrain(component) { insets = java.awt.Insets(gaps.top, gaps.left, gaps.bottom, gaps.right) }
  }

  fun enabled(isEnabled: Boolean): Cell<T> = apply { component.isEnabled = isEnabled }

  fun visible(isVisible: Boolean): Cell<T> = apply { component.isVisible = isVisible }

  /** A grey note after the component. */
  fun comment(comment: String?): Cell<T> = apply {
    // This stub adds the note as the next cell of the row, while the UI DSL places a cell's
    // comment below its component.
    if (comment != null) row.cell(JLabel(comment)).component.foreground = Color.GRAY
  }

  /** A label in front of the component, in the same row. */
  fun label(label: String): Cell<T> = label(JLabel(label))

  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> = apply {
    componentSet(component, prop.get())
    dialogPanel.registerCallbacks({ prop.set(componentGet(component)) }, { componentSet(component, prop.get()) },
                                  { componentGet(component) != prop.get() })
  }

  /** Checks the component as it is edited: the problem found shows in red below the row, as its comment. */
  fun validationOnInput(validation: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = apply {
    // Here the problem text is a further label cell of the row, while the UI DSL marks the
    // component itself with the error.
    val problem = JLabel().also { it.foreground = Color.RED; row.cell(it) }
    val check = { problem.text = ValidationInfoBuilder().validation(component)?.message.orEmpty() }
    validationOnApply(validation)
    component.addPropertyChangeListener { check() }
    component.addKeyListener(object : java.awt.event.KeyAdapter() {
      override fun keyReleased(e: java.awt.event.KeyEvent) = check()
    })
  }

  /** Checks the component when the panel's validateAll() runs (before apply). */
  fun validationOnApply(validation: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = apply {
    dialogPanel.validators += { ValidationInfoBuilder().validation(component) }
  }

  /** The check the panel's validateAll() runs; [validationRequestor] tells when to run it again. */
  fun validationInfo(validation: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = validationOnApply(validation)

  /** [requestor] is handed the re-check, shown as the row's problem, to call when what the validation reads changes. */
  fun validationRequestor(requestor: (() -> Unit) -> Unit): Cell<T> = apply {
    val problem = JLabel().also { it.foreground = Color.RED; row.cell(it) }
    requestor { problem.text = dialogPanel.validateAll().joinToString { it.message } }
  }

  /** Refuses the panel's apply with [message] while [condition] holds. */
  fun errorOnApply(message: String, condition: (T) -> Boolean): Cell<T> = validationOnApply { if (condition(it)) error(message) else null }

  /** A label for the component: in front of it, or above it. */
  fun label(label: JLabel, position: LabelPosition = LabelPosition.LEFT): Cell<T> = apply {
    label.labelFor = component
    row.cell(label)
    if (position == LabelPosition.TOP) {
      val x = (row.content.layout as java.awt.GridBagLayout).getConstraints(component).gridx
      row.constrain(label) { gridx = x; gridy = 0 }
      row.constrain(component) { gridy = 1 }
    }
  }

  /** Runs [listener] with the component each time its value changes (a text edit, a button's selection, a combo box's item). */
  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    when (val c = component) {
      is JTextComponent -> c.document.addDocumentListener(object : com.intellij.ui.DocumentAdapter() {
        override fun textChanged(e: javax.swing.event.DocumentEvent) = listener(component)
      })
      is AbstractButton -> c.addItemListener { listener(component) }
      is javax.swing.JComboBox<*> -> c.addActionListener { listener(component) }
    }
  }

  /** Shows the component only while [property] is true. */
  fun visibleIf(property: AtomicProperty<Boolean>): Cell<T> = apply {
    component.isVisible = property.get()
    property.afterChange { component.isVisible = it }
  }

  /** Enables the component only while [predicate] holds. */
  fun enabledIf(predicate: ComponentPredicate): Cell<T> = apply {
    component.isEnabled = predicate.invoke()
    predicate.addListener { component.isEnabled = it }
  }
}

fun <T : JComponent> Cell<T>.text(text: String): Cell<T> = apply {
  when (val c = component) {
    is JLabel -> c.text = text
    is AbstractButton -> c.text = text
    is JTextComponent -> c.text = text
    is TextFieldWithBrowseButton -> c.text = text
  }
}

fun <T : AbstractButton> Cell<T>.selected(isSelected: Boolean): Cell<T> = apply { component.isSelected = isSelected }

fun <T : AbstractButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> =
  bindSelected(MutableProperty(getter, setter))

fun <T : AbstractButton> Cell<T>.bindSelected(prop: MutableProperty<Boolean>): Cell<T> =
  bind(AbstractButton::isSelected, AbstractButton::setSelected, prop)

fun <T : JTextComponent> Cell<T>.bindText(prop: MutableProperty<String>): Cell<T> =
  bind(JTextComponent::getText, JTextComponent::setText, prop)

fun <T : javax.swing.JTextArea> Cell<T>.rows(rows: Int): Cell<T> = apply { component.rows = rows }
