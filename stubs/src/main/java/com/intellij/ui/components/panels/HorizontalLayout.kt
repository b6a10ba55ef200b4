// Stand-in for the IDE's HorizontalLayout (com.intellij.ui.components.panels.HorizontalLayout): components left to
// right, [gap] pixels apart, each at its preferred size and centred vertically; those added with RIGHT are placed from
// the right edge, in the order added.
package com.intellij.ui.components.panels

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager2

class HorizontalLayout(private val gap: Int) : LayoutManager2 {
  private val right = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Component, Boolean>())

  override fun addLayoutComponent(comp: Component, constraints: Any?) {
    if (constraints == RIGHT) right += comp else right -= comp
  }

  override fun addLayoutComponent(name: String?, comp: Component) = addLayoutComponent(comp, name)
  override fun removeLayoutComponent(comp: Component) { right -= comp }
  override fun maximumLayoutSize(target: Container): Dimension = Dimension(Int.MAX_VALUE, Int.MAX_VALUE)
  override fun getLayoutAlignmentX(target: Container): Float = 0f
  override fun getLayoutAlignmentY(target: Container): Float = 0.5f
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
    fun place(c: Component, x: Int) {
      val size = c.preferredSize
      c.setBounds(x, insets.top + (height - size.height) / 2, size.width, minOf(size.height, height.coerceAtLeast(size.height)))
    }
    var x = insets.left
    visible(parent).filter { it !in right }.forEach { place(it, x); x += it.preferredSize.width + gap }
    var end = parent.width - insets.right
    visible(parent).filter { it in right }.forEach { end -= it.preferredSize.width; place(it, end); end -= gap }
  }

  companion object {
    const val LEFT = "LEFT"
    const val RIGHT = "RIGHT"
  }
}
