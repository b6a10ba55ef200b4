// Stand-in for the IDE's scroll threshold listener (com.intellij.util.ui.scroll.BoundedRangeModelThresholdListener):
// calls onThresholdReached() when the visible part's end passes [thresholdPercent] of the model's range.
package com.intellij.util.ui.scroll

import javax.swing.BoundedRangeModel
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

abstract class BoundedRangeModelThresholdListener(private val model: BoundedRangeModel, private val thresholdPercent: Float) : ChangeListener {
  abstract fun onThresholdReached()

  override fun stateChanged(e: ChangeEvent) {
    val range = model.maximum - model.minimum
    if (range <= 0 || (model.value + model.extent - model.minimum) >= range * thresholdPercent) onThresholdReached()
  }
}
