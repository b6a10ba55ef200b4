package com.intellij.spaceport.gateway.rd

import com.intellij.ui.JBColor
import java.awt.Color

/** The colours of the dev-environment pages: borders, the page background and a hovered list row. */
object SpaceGatewayRdUiParams {
  object Colors {
    val borderColor: Color = JBColor.border()
    val backgroundColor: Color = JBColor(0xFFFFFF, 0x2B2D30)
    val listHoverBackground: Color = JBColor(0xEDF3FF, 0x2E436E)
  }
}
