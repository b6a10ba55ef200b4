/*
 * Builds a row with a checkbox and a help label for turning use of a warmup snapshot on or off.
 * Clicks write straight into warmupEnabled. An effect started on the UI thread for the lifetime lt
 * reads the debounced warmup property and warmupEnabled, and redraws the checkbox's state and text
 * whenever either changes.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.warmup

import circlet.platform.api.ANow
import circlet.platform.api.Ref
import circlet.platform.api.millis
import circlet.platform.client.resolve
import circlet.rd.api.warmup.Rd_WarmupExec
import com.intellij.openapi.application.runInEdt
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.components.JBCheckBox
import java.awt.event.ItemEvent
import javax.swing.JComponent
import libraries.coroutines.extra.Lifetime
import runtime.date.DateTimeMode
import runtime.date.formatDateTime
import runtime.reactive.LoadingProperty
import runtime.reactive.LoadingValue
import runtime.reactive.MutableProperty
import runtime.reactive.effect
import runtime.reactive.isLoading

fun createWarmupSnapshotSelect(
  lt: Lifetime,
  warmupEnabled: MutableProperty<Boolean>,
  warmupProperty: LoadingProperty<Ref<Rd_WarmupExec>?>
): JComponent {
  // The text starts empty; the effect fills it in once the warmup state is known.
  val checkBox = JBCheckBox("")
  checkBox.isSelected = warmupEnabled.value
  checkBox.addItemListener {
    val state = it.stateChange == ItemEvent.SELECTED
    warmupEnabled.value = state
  }


  val rowPanel = horizontalPanel(15)
  rowPanel.add(checkBox)
  rowPanel.add(ContextHelpLabel.create(SpaceportGatewayBundle.message("tooltip.warmup.snapshot")))

  runInEdt {
    lt.effect() {
      val warmupLoadingValue = getLive(warmupProperty.debounced)
      // While loading, the box is disabled and shows a loading label, and the early return leaves
      // its selection untouched until loading ends.
      if (warmupLoadingValue.isLoading()) {
        checkBox.isEnabled = false
        checkBox.text = SpaceportGatewayBundle.message("label.warmup.loading")
        return@effect
      }
      checkBox.isSelected = getLive(warmupEnabled)
      if (warmupLoadingValue is LoadingValue.Loaded) {
        val warmupExecRef = warmupLoadingValue.value
        val warmupExec = warmupExecRef?.let { it.resolve() }
        // The box is enabled only when a warmup exec resolves; a null ref, or one that resolves to
        // null, shows the no-snapshot label instead.
        checkBox.isEnabled = warmupExec != null
        if (warmupExec != null) {
          // An exec with no finish time is treated as finishing now, so its relative time reads as
          // the present.
          val warmupExecFinishedAt = warmupExec.finishedAt ?: ANow
          val warmupExecFinishTime = formatDateTime(warmupExecFinishedAt.millis, DateTimeMode.RELATIVE)
          checkBox.text = SpaceportGatewayBundle.message("label.warmup.snapshot.use", warmupExecFinishTime)
        }
        else {
          checkBox.text = SpaceportGatewayBundle.message("list.item.no.warmup.snapshot")
        }
      }
      checkBox.revalidate()
      checkBox.repaint()
    }
  }
  return rowPanel
}
