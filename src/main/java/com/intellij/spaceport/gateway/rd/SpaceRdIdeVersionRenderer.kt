/*
 * Renders IDE version entries in a list. A real entry shows its display name and then its build in
 * grey, separated by a space and a thin space. A null entry stands for the default choice: it
 * shows the bundle's default text, followed by the defaultVersionText supplier's result in grey
 * when that result is non-null. The supplier is called on each render of the null cell, so it can
 * reflect current state.
 */
package com.intellij.spaceport.gateway.rd

import circlet.rd.api.ide.versions.IdeVersionDetails
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.FontUtil
import javax.swing.JList

class SpaceRdIdeVersionRenderer(
  private val defaultVersionText: () -> String?
) : ColoredListCellRenderer<IdeVersionDetails>() {

  override fun customizeCellRenderer(
    list: JList<out IdeVersionDetails>,
    value: IdeVersionDetails?,
    index: Int,
    selected: Boolean,
    hasFocus: Boolean,
  ) {
    if (value == null) {
      append(SpaceportGatewayBundle.message("create.env.ide.version.default"))
      defaultVersionText()?.let {
        append(FontUtil.spaceAndThinSpace())
        append(it, SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
      return
    }

    append(value.versionDisplayName)
    append(FontUtil.spaceAndThinSpace())
    append(value.build, SimpleTextAttributes.GRAYED_ATTRIBUTES)
  }
}
