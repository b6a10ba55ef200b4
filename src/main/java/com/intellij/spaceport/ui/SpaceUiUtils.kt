package com.intellij.spaceport.ui

import javax.swing.JComponent
import javax.swing.JPanel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.JBUI

/** The server address less its scheme and trailing slashes, as shown and as a key. */
fun cleanupUrl(url: String): String = url.trim().substringAfter("://").trimEnd('/')

/** Names the component for UI debugging and tests. */
fun debugName(component: JComponent, name: String) {
  // Sets the Swing component name that getName returns.
  component.name = name
}

/** A transparent row of components [hgap] apart ("LEFT" or "RIGHT" as the constraint), [vgap] above and below. */
fun horizontalPanel(hgap: Int = 0, vgap: Int = 0): NonOpaquePanel =
  NonOpaquePanel(HorizontalLayout(hgap)).apply { border = JBUI.Borders.empty(vgap, 0) }

/**
 * Unlike horizontalPanel, this has no border and is a plain JPanel made transparent.
 */
fun verticalPanel(gap: Int = 0): JPanel = JPanel(VerticalLayout(gap)).apply { isOpaque = false }
