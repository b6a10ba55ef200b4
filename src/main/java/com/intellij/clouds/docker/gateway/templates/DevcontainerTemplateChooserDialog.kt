/*
 * A dialog where the user picks a devcontainer template, edits its options and chooses the target
 * folder. createCenterPanel builds the form with the Kotlin UI DSL and keeps references to its
 * parts in nullable fields. updateOnSelection fills those parts from the chosen TemplateData, both
 * at construction and on every combo change. computeWorkingDir turns the typed location into the
 * output folder. Callers read the outcome through getSelectedTemplate, getOptions, getWorkingDir
 * and isGenerateCustomizations.
 */
package com.intellij.clouds.docker.gateway.templates

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.docker.agent.devcontainers.feautures.TemplateData
import com.intellij.docker.agent.devcontainers.feautures.getDevcontainerTemplates
import com.intellij.docker.agent.util.isEmpty
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.text.Strings
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.text
import com.intellij.ui.layout.selectedValueMatches
import com.intellij.ui.util.preferredHeight
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.SwingHelper

import java.awt.Dimension
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.Path

import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JList

internal class DevcontainerTemplateChooserDialog(private val initialLocation: Path) : DialogWrapper(false) {

  companion object {
    private const val DESCRIPTION_TEXT_MAX_WIDTH: Int = 100
    private val PREFERRED_TEMPLATE_LIST_WIDTH = JBUI.scale(500)
    private val MAX_OPTION_LIST_HEIGHT = JBUI.scale(100)
  }

  private var locationComponent: TextFieldWithBrowseButton? = null

  private var optionsPanel : OptionsPanel? = null

  private var templatesCombo : ComboBox<TemplateData>? = null
  private var descriptionField : Cell<JEditorPane>? = null
  private var publisherPane : JEditorPane? = null
  private var templatePageUrl : String? = null
  private var templateLink : ActionLink? = null

  private var optionsGroup : Row? = null

  private var finalLocationInfoCell : Cell<JEditorPane>? = null

  /**
   * Controls both whether the "files will be generated in" row is visible and which branch
   * computeWorkingDir takes.
   */
  private val computeLocationAutomatically = AtomicProperty(true)

  private var generateCustomizationSection = true

  init {
    // init() runs createCenterPanel, which assigns templatesCombo and the other fields, so it must
    // come before updateOnSelection. The cast below also requires that a template is already
    // selected.
    init()
    setTitle(DockerGatewayBundle.message("devcontainer.dialog.title.create.configuration"))
    setResizable(false)
    updateOnSelection(templatesCombo?.selectedItem as TemplateData)
  }

  override fun createCenterPanel(): JComponent {
    val panel = panel {
      row(DockerGatewayBundle.message((("DevcontainerTemplateChooserDialog.location")))) {
        val curLocCell = textFieldWithBrowseButton(FileChooserDescriptor(false, true, false, false, false, false)
                                                     , null, { it.path }).align(Align.FILL)
        curLocCell.text(initialLocation.toString())
        locationComponent = curLocCell.component
      }
      row {
        checkBox(DockerGatewayBundle.message("DevcontainerTemplateChooserDialog.checkbox.compute.location.automatically"))
          .onChanged { computeLocationAutomatically.set(it.isSelected) }
          .selected(computeLocationAutomatically.get())
      }
      row {
        // The text is set only by updateOnSelection, so it is refreshed on template changes and
        // not when the location field or checkbox changes.
        finalLocationInfoCell = comment("")
      }.visibleIf(computeLocationAutomatically)
      row {
        label(DockerGatewayBundle.message((("devcontainer.template.border.title.template"))))
        val templatesAvailable = getDevcontainerTemplates()
        val combo = comboBox(templatesAvailable)
          .applyToComponent {
            preferredSize = Dimension(PREFERRED_TEMPLATE_LIST_WIDTH, preferredHeight)
            // Text in the renderer is truncated to the combo width minus 35 scaled pixels.
            renderer = TemplateListCellRenderer(PREFERRED_TEMPLATE_LIST_WIDTH - 35)
            setSwingPopup(false)
            // Preselects the template named "Default". firstOrNull gives null when no template has
            // that name.
            selectedItem = templatesAvailable.firstOrNull { it.name == "Default" }
          }
          .onChanged { updateOnSelection(it.selectedItem as TemplateData) }
        templatesCombo = combo.component
      }
      indent {
        row {
          templateLink = link("") {
            templatePageUrl?.let { BrowserUtil.browse(it) }
          }.component
        }
        row {
          descriptionField = comment("", maxLineLength = DESCRIPTION_TEXT_MAX_WIDTH)
        }
        row {
          comment(DockerGatewayBundle.message((("devcontainer.template.label.publisher"))))
          publisherPane = comment("").component
        }
      }
      optionsGroup = group(DockerGatewayBundle.message((("devcontainer.template.border.title.options")))) {
        row {
          OptionsPanel().also {
            optionsPanel = it
          }.apply {
            val scrollPane = JBScrollPane(this)
            // Capping the height makes long option lists scroll inside the group instead of
            // stretching the dialog.
            scrollPane.maximumSize = JBDimension(scrollPane.maximumSize.width, MAX_OPTION_LIST_HEIGHT)
            scrollPane.preferredSize = JBDimension(PREFERRED_TEMPLATE_LIST_WIDTH, MAX_OPTION_LIST_HEIGHT)
            cell(scrollPane)
          }
        }
      }
      row {
        checkBox(DockerGatewayBundle.message("devcontainer.template.generate.customizations.label"))
          .onChanged {
            generateCustomizationSection = it.isSelected
          }
          .selected(generateCustomizationSection)
          .enabledIf(templatesCombo!!.selectedValueMatches { it?.owner != "JetBrains" } )
        contextHelp(DockerGatewayBundle.message("devcontainer.template.customizations.hint"))
        bottomGap(BottomGap.MEDIUM)
      }
    }.withBorder(JBUI.Borders.customLineBottom(JBColor.lightGray))

    return panel
  }

  fun isGenerateCustomizations(): Boolean = generateCustomizationSection

  /**
   * Example with automatic mode on and location /proj: if /proj/.devcontainer exists and is not
   * empty, the result is /proj/.devcontainer/<template folder> passed through
   * generateUniqueFolderName; otherwise it is /proj/.devcontainer itself. A location already
   * ending in .devcontainer gets the same check without another .devcontainer being appended. With
   * automatic mode off, the typed path is returned unchanged.
   */
  private fun computeWorkingDir(): Path {
    val location = Path(locationComponent!!.text)
    return if (computeLocationAutomatically.get()) {
      if (location.endsWith(".devcontainer")) {
        if (Files.exists(location) && !location.isEmpty()) {
          location.resolve(computeTemplateFolderNameFromTemplateData()).generateUniqueFolderName()
        }
        else {
          location
        }
      } else {
        val devcontainerFolder = location.resolve(".devcontainer")
        if (Files.exists(devcontainerFolder) && !devcontainerFolder.isEmpty()) {
          devcontainerFolder.resolve(computeTemplateFolderNameFromTemplateData()).generateUniqueFolderName()
        }
        else {
          devcontainerFolder
        }
      }
    } else {
      location
    }
  }

  /**
   * Example: an id of "org/templates/node-js" keeps "node-js" and becomes "node_js". An id without
   * '/' is used whole.
   */
  private fun computeTemplateFolderNameFromTemplateData(): String {
    val templateData = templatesCombo!!.selectedItem as TemplateData
    val id = templateData.id

    // Take the part after the last '/' (ignore anything before it)
    val lastPart = id.substringAfterLast('/')

    // Replace any non-alphanumeric character with '_'
    return lastPart.replace(Regex("[^a-zA-Z0-9]"), "_")
  }

  /**
   * Every field is reached with safe calls, so a call made before createCenterPanel has filled a
   * field skips that part. The info cell is dereferenced only when automatic location is on.
   */
  private fun updateOnSelection(template: TemplateData) {
    descriptionField?.component?.text = template.description
    publisherPane?.text = if (Strings.isEmpty(template.publisher)) DockerGatewayBundle.message("devcontainer.template.publisher.unknown")
                          else template.publisher
    templatePageUrl = template.documentationURL
    templateLink?.text = template.documentationURL
    optionsPanel?.setup(template.options)
    // Hides the Options group when no editor is visible. The comparison with true treats a missing
    // panel as false.
    optionsGroup?.visible(optionsPanel?.editors?.any { it.isVisible } == true)
    if (computeLocationAutomatically.get()) {
      finalLocationInfoCell!!.text("Files will be generated in: ${computeWorkingDir()}")
    }
    // The dialog is not resizable, so pack() is what resizes it to the new description and options
    // height.
    pack()
  }

  /**
   * Only visible editors contribute, and entries with a null id or value are skipped. If two
   * editors share an id, the later one wins.
   */
  fun getOptions() : Map<String, String> =
    buildMap {
      for (optionEditor in optionsPanel?.editors.orEmpty()) {
        if (optionEditor.isVisible) {
          val optionId = optionEditor.optionId ?: continue
          val optionValue = optionEditor.optionValue ?: continue
          put(optionId, optionValue)
        }
      }
    }

  fun getWorkingDir(): Path = computeWorkingDir()

  fun getSelectedTemplate() : TemplateData = templatesCombo?.selectedItem as TemplateData

  private class TemplateListCellRenderer(val listWidth: Int) : ColoredListCellRenderer<TemplateData>() {
    override fun customizeCellRenderer(
      list: JList<out TemplateData?>,
      value: TemplateData?,
      index: Int,
      selected: Boolean,
      hasFocus: Boolean,
    ) {
      if (value == null) return
      val fm = getFontMetrics(font)
      append(value.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      // Swing calls the renderer with index -1 for the closed combo's display, so only the name is
      // shown there. Popup rows also get the description.
      if (index < 0) return
      val description = value.description ?: return
      append("  ")
      // Example: with listWidth 465 and the name plus two spaces measuring 120 px, the description
      // is truncated with an ellipsis to 345 px. If nothing is left, it is dropped.
      val remWidth = listWidth - fm.stringWidth(value.name + "  ")
      if (remWidth <= 0) return
      val d = SwingHelper.truncateStringWithEllipsis(description, remWidth, fm)
      append(d, SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
  }

}
