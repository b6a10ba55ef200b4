/*
 * Shows personal parameter entries in a combo box list. Each item shows its trimmed key in grey.
 * The null entry shows a localized "nothing selected" placeholder, also in grey.
 */
package com.intellij.spaceport.gateway.spaceport.parameters

import circlet.rd.api.spaceport.RdPersonalParameter
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

internal class ParameterSelectRenderer : ColoredListCellRenderer<RdPersonalParameter>() {

  override fun customizeCellRenderer(list: JList<out RdPersonalParameter>,
                                     value: RdPersonalParameter?,
                                     index: Int,
                                     selected: Boolean,
                                     hasFocus: Boolean) {
    // Null is the empty choice that paramSelector puts first in its model, so it gets its own
    // label.
    if (value == null) {
      append(SpaceportGatewayBundle.message("label.dev.env.parameters.nothing.selected"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
      return
    }
    // Whitespace is trimmed only in the displayed text; the parameter's key itself is left
    // unchanged.
    val label = value.key.trim()
    append(label, SimpleTextAttributes.GRAYED_ATTRIBUTES)
  }
}
