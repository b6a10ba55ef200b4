/*
 * Wraps a component in a borderless, transparent scroll pane that scrolls only vertically and
 * keeps the content as wide as the viewport.
 */
package com.intellij.spaceport.ui

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Rectangle
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.Scrollable
import javax.swing.SwingConstants

object Scroll {
  /** A borderless, transparent vertical scroll pane whose content is as wide as the view. */
  fun wrapWithScrollPane(component: JComponent): JComponent {
    val view = object : JPanel(BorderLayout()), Scrollable {
      override fun getPreferredScrollableViewportSize(): Dimension = preferredSize
      // Each arrow or wheel step moves 16 pixels.
      override fun getScrollableUnitIncrement(visibleRect: Rectangle, orientation: Int, direction: Int) = 16
      // A page step moves one visible extent along the scrolled axis, e.g. 300 pixels for a view
      // 300 pixels high.
      override fun getScrollableBlockIncrement(visibleRect: Rectangle, orientation: Int, direction: Int) =
        if (orientation == SwingConstants.VERTICAL) visibleRect.height else visibleRect.width
      // Tracking the viewport's width, but not its height, stops horizontal scrolling and lets
      // taller content scroll.
      override fun getScrollableTracksViewportWidth() = true
      override fun getScrollableTracksViewportHeight() = false
    }
    view.isOpaque = false
    // In the north slot the content takes the full width but only its preferred height.
    view.add(component, BorderLayout.NORTH)
    return JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER).apply {
      // Every layer is made non-opaque so the surrounding background shows through.
      border = null
      isOpaque = false
      viewport.isOpaque = false
    }
  }
}
