// Stand-in for the IDE's HorizontalLayout (com.intellij.ui.components.panels.HorizontalLayout): components in one
// row, [gap] pixels apart, the ones added as LEFT (or without a constraint) from the left edge, the RIGHT ones at the
// right edge, each at its preferred width and centred vertically.
package com.intellij.ui.components.panels

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager2

/**
 * Only two groups are kept here: any constraint other than RIGHT, CENTER included, puts the
 * component in the left group, while the IDE's layout also has a centred group.
 */
open class HorizontalLayout(private val gap: Int) : LayoutManager2 {
  private val right = HashSet<Component>()

  override fun addLayoutComponent(comp: Component, constraints: Any?) {
    if (constraints == RIGHT) right.add(comp) else right.remove(comp)
  }

  override fun addLayoutComponent(name: String?, comp: Component) = addLayoutComponent(comp, name)
  override fun removeLayoutComponent(comp: Component) { right.remove(comp) }
  override fun maximumLayoutSize(target: Container) = Dimension(Int.MAX_VALUE, Int.MAX_VALUE)
  override fun getLayoutAlignmentX(target: Container) = 0f
  override fun getLayoutAlignmentY(target: Container) = 0.5f
  override fun invalidateLayout(target: Container) {}

  private fun visible(parent: Container) = parent.components.filter { it.isVisible }

  override fun preferredLayoutSize(parent: Container): Dimension {
    val sizes = visible(parent).map { it.preferredSize }
    val insets = parent.insets
    return Dimension(sizes.sumOf { it.width } + gap * (sizes.size - 1).coerceAtLeast(0) + insets.left + insets.right,
                     (sizes.maxOfOrNull { it.height } ?: 0) + insets.top + insets.bottom)
  }

  override fun minimumLayoutSize(parent: Container): Dimension = preferredLayoutSize(parent)

  override fun layoutContainer(parent: Container) {
    val insets = parent.insets
    val height = parent.height - insets.top - insets.bottom
    val (atRight, atLeft) = visible(parent).partition { it in right }
    var x = insets.left
    for (c in atLeft) {
      val size = c.preferredSize
      c.setBounds(x, insets.top + (height - size.height) / 2, size.width, size.height)
      x += size.width + gap
    }
    x = parent.width - insets.right
    for (c in atRight) {
      val size = c.preferredSize
      x -= size.width
      c.setBounds(x, insets.top + (height - size.height) / 2, size.width, size.height)
      x -= gap
    }
  }

  companion object {
    const val LEFT = "LEFT"
    const val RIGHT = "RIGHT"
  }
}
