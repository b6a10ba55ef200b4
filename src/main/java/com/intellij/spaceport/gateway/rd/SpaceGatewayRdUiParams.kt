package com.intellij.spaceport.gateway.rd

import com.intellij.ui.JBColor
import java.awt.Color

/** The colors of the environment list and its filter. */
object SpaceGatewayRdUiParams {
  object Colors {
    val borderColor: Color = JBColor.border()
    /**
     * Each JBColor pairs a light-theme value with a dark-theme value.
     */
    val backgroundColor: Color = JBColor(Color.WHITE, Color(0x2B2D30))
    val listHoverBackground: Color = JBColor(Color(0xEDF3FF), Color(0x2E436E))
  }
}
