package com.intellij.clouds.docker.gateway.templates

import com.intellij.docker.agent.devcontainers.feautures.TEMPLATE_OPTION_TYPE_BOOL
import com.intellij.docker.agent.devcontainers.feautures.TemplateData
import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * The editors of a template's options, one a row, each starting at the option's default: a check box for a boolean, a
 * combo box for a list of values (editable when they are only proposals), else a text field.
 */
internal class OptionsPanel : JPanel(GridBagLayout()) {
  var editors: List<OptionEditor> = emptyList()
    private set

  fun setup(options: Map<String, TemplateData.Option>) {
    // The old editors are removed first. Otherwise a second setup would leave the previous rows in
    // place beneath the new ones.
    removeAll()
    editors = options.map { (id, option) -> OptionEditor(id, option) }
    // Editor i goes on grid row i, in the map's iteration order. Horizontal fill with weight 1
    // stretches every row to the panel's width.
    editors.forEachIndexed { i, editor ->
      add(editor, GridBagConstraints().apply { gridy = i; fill = GridBagConstraints.HORIZONTAL; weightx = 1.0 })
    }
    // The children changed after the panel may already be on screen, so the layout and painting
    // are redone.
    revalidate()
    repaint()
  }

  internal class OptionEditor(val optionId: String?, option: TemplateData.Option) : JPanel(BorderLayout(8, 0)) {
    private val input: JComponent = when {
      // The default is read with toBoolean, so null or anything other than "true" (any case)
      // starts unchecked. The check box carries its own label, so init adds no JLabel for it.
      option.type == TEMPLATE_OPTION_TYPE_BOOL -> JCheckBox(option.description ?: optionId, option.default.toBoolean())
      option.enum != null || option.proposals != null -> JComboBox((option.enum ?: option.proposals!!).toTypedArray()).apply {
        // With enum values the choice is fixed; proposals alone leave the box editable so typed
        // text is accepted. When both are set, enum is the one used.
        isEditable = option.enum == null
        selectedItem = option.default
      }
      else -> JTextField(option.default.orEmpty())
    }

    /**
     * A check box gives "true" or "false". A combo box gives null when nothing is selected.
     */
    val optionValue: String?
      get() = when (input) {
        is JCheckBox -> input.isSelected.toString()
        is JComboBox<*> -> input.selectedItem?.toString()
        else -> (input as JTextField).text
      }

    init {
      if (input !is JCheckBox) add(JLabel(option.description ?: optionId), BorderLayout.WEST)
      add(input, BorderLayout.CENTER)
    }
  }
}

/** This path when nothing is there yet, else the first of `<name>_1`, `<name>_2`, … beside it that is free. */
fun Path.generateUniqueFolderName(): Path =
  if (!Files.exists(this)) this
  else generateSequence(1) { it + 1 }.map { resolveSibling("${fileName}_$it") }.first { !Files.exists(it) }
