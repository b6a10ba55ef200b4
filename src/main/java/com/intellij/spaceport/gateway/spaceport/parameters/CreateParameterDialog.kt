/*
 * Shows a dialog where the user enters a key and a multi-line value for a new personal parameter.
 * Typing pushes each field's text into the view model. An effect enables the create action only
 * when both values are non-blank. Pressing the action runs createParameter under lt and closes the
 * dialog on success, or shows an error on failure, while isLoading disables both inputs.
 */
package com.intellij.spaceport.gateway.spaceport.parameters

import circlet.rd.spaceport.devenv.PersonalParametersCreationDialogVm
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv.SpaceportCreateDevEnvComponentFactory
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows
import com.intellij.util.ui.JBFont
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JComponent
import libraries.coroutines.extra.Lifetime
import runtime.reactive.effect
import runtime.reactive.mutableProperty

internal class CreateParameterDialog(
  private val lt: Lifetime,
  private val userParametersVm: PersonalParametersCreationDialogVm
) : DialogWrapper(true) {
  /**
   * This flag is true while createParameter runs, and the effects on both input fields read it to
   * disable them.
   */
  private val isLoading = mutableProperty(false)
  private val createAction = object : DialogWrapperAction(
    SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.action")
  ) {
    init {
      // Marks this as the dialog's default action, so pressing Enter triggers it.
      putValue(DEFAULT_ACTION, true)
    }

    override fun doAction(e: ActionEvent) {
      lt.launchOnUi {
        isLoading.value = true
        LOG.info("Create personal parameter")
        try {
          userParametersVm.createParameter()
          // The dialog is closed only if createParameter returns without throwing.
          close(OK_EXIT_CODE)
        }
        catch (t: Throwable) {
          // On failure the dialog stays open and keeps the entered text.
          Messages.showErrorDialog(
            t.message,
            SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.error.title")
          )
        }
        finally {
          // This runs on both paths, so the inputs are enabled again after a failure.
          isLoading.value = false
        }
      }
    }
  }

  init {
    // DialogWrapper builds its panel and actions in init(). createAction is already set here
    // because it is declared above this block.
    init()
    title = SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.title")
    isResizable = false
    lt.effect() {
      // Both values must contain non-whitespace text; for example, key "a" with value "  " leaves
      // the action disabled.
      createAction.isEnabled = getLive(userParametersVm.newParameterKey).isNotBlank() &&
                               getLive(userParametersVm.newParameterValue).isNotBlank()
    }
  }

  override fun createCenterPanel(): JComponent = panel {
    row {
      val keyLabel = JBLabel(SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.key.label"))
      keyLabel.font = JBFont.create(keyLabel.font.deriveFont(Font.BOLD), false)
      val keyField = textField().label(keyLabel, LabelPosition.TOP)

      runInEdt {
        lt.effect() {
          keyField.component.isEnabled = !getLive(isLoading)
        }

        // Typed text reaches newParameterKey only through this listener, which feeds the enable
        // check in init.
        keyField.onChanged { field ->
          userParametersVm.newParameterKey.value = field.text
        }
      }

      keyField.applyToComponent {
        // The width is fixed to the shared combo-box width, and the component keeps its own
        // height.
        preferredSize = Dimension(SpaceportCreateDevEnvComponentFactory.IDE_COMBO_BOX_WIDTH, preferredSize.height)
        minimumSize = Dimension(SpaceportCreateDevEnvComponentFactory.IDE_COMBO_BOX_WIDTH, minimumSize.height)
      }

    }

    row {
      label(
        SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.key.hint")
      ).applyToComponent {
        // The hint gets a fixed height of 50 pixels at the same width.
        preferredSize = Dimension(
          SpaceportCreateDevEnvComponentFactory.IDE_COMBO_BOX_WIDTH,
          50
        )
      }
    }

    row {
      val valueLabel = JBLabel(SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.key.value"))
      valueLabel.font = JBFont.create(valueLabel.font.deriveFont(Font.BOLD), false)
      val valueArea = textArea().rows(5).align(Align.FILL).label(valueLabel, LabelPosition.TOP)

      runInEdt {
        lt.effect() {
          valueArea.component.isEnabled = !getLive(isLoading)
        }

        valueArea.onChanged { field ->
          userParametersVm.newParameterValue.value = field.text
        }
        // Values with leading or trailing whitespace show an error; for example, " x" trims to
        // "x", which differs from the original.
        valueArea.validationOnInput { field: JBTextArea ->
          if (field.text.trim() != field.text) {
            error(SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.key.validation.error"))
          }
          else {
            null
          }
        }
      }
      // Long values wrap at word boundaries within a 28-column area.
      valueArea.applyToComponent {
        lineWrap = true
        wrapStyleWord = true
        isOpaque = false
        columns = 28
      }
    }.resizableRow()
  }

  override fun createActions(): Array<Action> = arrayOf(cancelAction, createAction)
}
