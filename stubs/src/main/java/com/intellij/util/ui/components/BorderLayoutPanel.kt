// Stand-in for the IDE's BorderLayoutPanel (com.intellij.util.ui.components.BorderLayoutPanel): a panel on a
// BorderLayout with chained adders.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

/**
 * This stub is a plain JPanel, without the IDE's constructor that takes scaled gaps.
 */
open class BorderLayoutPanel : JPanel(BorderLayout()) {
  fun addToCenter(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.CENTER) }
  fun addToLeft(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.WEST) }
  fun addToRight(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.EAST) }
  fun addToTop(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.NORTH) }
  fun addToBottom(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.SOUTH) }
}
