package com.intellij.spaceport.ui

import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JPanel
import com.intellij.ui.components.panels.VerticalLayout

/** The server address less its scheme and trailing slashes, as shown and as a key. */
fun cleanupUrl(url: String): String = url.trim().substringAfter("://").trimEnd('/')

/** Names the component for UI debugging and tests. */
fun debugName(component: JComponent, name: String) {
  component.name = name
}

fun horizontalPanel(hgap: Int = 0, vgap: Int = 0): JPanel = JPanel(FlowLayout(FlowLayout.LEFT, hgap, vgap)).apply { isOpaque = false }

fun horizontalPanel(gap: Int): JPanel = horizontalPanel(gap, 0)

fun verticalPanel(gap: Int = 0): JPanel = JPanel(VerticalLayout(gap)).apply { isOpaque = false }
