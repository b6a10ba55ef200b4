// Stand-in for the IDE's VerticalLayout (com.intellij.ui.components.panels.VerticalLayout): components stacked top to
// bottom, [gap] pixels apart, each as wide as the container.
package com.intellij.ui.components.panels

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager

/**
 * The alignment and add constraints are ignored here, so each component fills the width, unlike
 * the IDE's layout, which honours both.
 */
open class VerticalLayout(private val gap: Int) : LayoutManager {
  constructor(gap: Int, @Suppress("UNUSED_PARAMETER") alignment: Int) : this(gap)

  override fun addLayoutComponent(name: String?, comp: Component?) {}
  override fun removeLayoutComponent(comp: Component?) {}

  private fun visible(parent: Container) = parent.components.filter { it.isVisible }

  override fun preferredLayoutSize(parent: Container): Dimension {
    val sizes = visible(parent).map { it.preferredSize }
    val insets = parent.insets
    return Dimension((sizes.maxOfOrNull { it.width } ?: 0) + insets.left + insets.right,
                     sizes.sumOf { it.height } + gap * (sizes.size - 1).coerceAtLeast(0) + insets.top + insets.bottom)
  }

  override fun minimumLayoutSize(parent: Container): Dimension = preferredLayoutSize(parent)

  override fun layoutContainer(parent: Container) {
    val insets = parent.insets
    var y = insets.top
    for (c in visible(parent)) {
      val h = c.preferredSize.height
      c.setBounds(insets.left, y, parent.width - insets.left - insets.right, h)
      y += h + gap
    }
  }
}
