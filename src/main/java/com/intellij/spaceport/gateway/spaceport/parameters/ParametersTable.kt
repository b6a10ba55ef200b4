/*
 * Builds a two-column Swing table that pairs each personal parameter mapping with a combo box for
 * picking one of the user's parameters. parametersTable adds a bold header row, then one row per
 * view model. Each row holds the mapping's name or path and a selector from paramSelector. Each
 * selector keeps the combo box and the view model's selected value in step in both directions,
 * with subscriptions tied to the given lifetime.
 */
package com.intellij.spaceport.gateway.spaceport.parameters

import circlet.rd.api.spaceport.RdPersonalParameter
import circlet.rd.spaceport.devenv.DevConfPersonalParametersSelectVm
import circlet.rd.spaceport.devenv.PersonalParameterMapping
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.ui.ComboBox
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.util.preferredWidth
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JLabel
import libraries.coroutines.extra.Lifetime
import runtime.reactive.effect

/**
 * Unscaled column width in pixels: header labels and name labels use it directly, and selectors
 * scale it.
 */
private const val CELL_WIDTH = 200

private fun paramSelector(lt: Lifetime, vm: DevConfPersonalParametersSelectVm): JComponent {
  val panel: NonOpaquePanel = horizontalPanel(15)
  val model = CollectionComboBoxModel<RdPersonalParameter?>()
  val select = ComboBox(model)
  select.renderer = ParameterSelectRenderer()
  select.setMinimumAndPreferredWidth(JBUIScale.scale(CELL_WIDTH))
  // The model and the listeners are wired on the event dispatch thread because they touch Swing
  // objects.
  runInEdt {
    // The model is cleared before it is refilled, so entries are not duplicated. Null goes first
    // as the empty choice.
    lt.effect {
      model.removeAll()
      model.add(null)
      vm.userParameters.forEach { model.add(it) }
      model.selectedItem = vm.selected.value
    }
    // Selections made in the view model are applied to the combo box later, on the UI thread.
    vm.selected.forEach(lt) { given ->
      invokeLater {
        select.selectedItem = given
      }
    }
    // User choices flow back into the view model; a null selection means no parameter is chosen.
    select.addItemListener {
      vm.selected.value = select.selectedItem as RdPersonalParameter?
    }
  }
  panel.add(select)
  val description = vm.mapping.description
  if (!description.isNullOrEmpty()) {
    panel.add(ContextHelpLabel.create(description))
  }
  return panel
}

/**
 * Compares the text's pixel width with the unscaled CELL_WIDTH. For example, a 230-pixel name
 * against 200 counts as truncated.
 */
private fun JLabel.isTextTruncated(): Boolean {
  val stringWidth = getFontMetrics(font).stringWidth(text)
  return stringWidth > CELL_WIDTH
}

fun parametersTable(lt: Lifetime, params: List<DevConfPersonalParametersSelectVm>): JComponent {
  val wrapper = verticalPanel(10)
  val header = horizontalPanel(25, 1)
  header.add(JLabel(SpaceportGatewayBundle.message("label.dev.env.parameters.label.name"))
    .also {
      it.font = Font(it.font.fontName, Font.BOLD, it.font.size)
      it.preferredWidth = CELL_WIDTH
    })
  header.add(JLabel(SpaceportGatewayBundle.message("label.dev.env.parameters.label.value"))
    .also {
      it.font = Font(it.font.fontName, Font.BOLD, it.font.size)
      it.preferredWidth = CELL_WIDTH
    })
  wrapper.add(header)
  params.forEach { vm ->
    val row = horizontalPanel(25, 1)
    // Env-var mappings show their variable name and file mappings show their path; the when must
    // cover every mapping subtype.
    val name = when (val item = vm.mapping) {
      is PersonalParameterMapping.EnvVarPersonalParameterMapping -> item.name
      is PersonalParameterMapping.FilePersonalParameterMapping -> item.path
    }
    row.add(JLabel(name)
      .also {
        it.preferredWidth = CELL_WIDTH
        // The full name is shown as a tooltip only when it overflows the column.
        if (it.isTextTruncated()) it.toolTipText = name
      })
    row.add(paramSelector(lt, vm))
    wrapper.add(row)
  }
  return wrapper
}
