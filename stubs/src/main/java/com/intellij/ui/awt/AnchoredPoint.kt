// Stand-in for the IDE's point anchored to a component (com.intellij.ui.awt.AnchoredPoint): a side of the component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point

class AnchoredPoint(val anchor: Anchor, val component: Component) {
  enum class Anchor { TOP, BOTTOM, LEFT, RIGHT }

  /** The point on the screen: the middle of the anchored side. */
  val screenPoint: Point
    get() {
      val origin = component.locationOnScreen
      return when (anchor) {
        Anchor.TOP -> Point(origin.x + component.width / 2, origin.y)
        Anchor.BOTTOM -> Point(origin.x + component.width / 2, origin.y + component.height)
        Anchor.LEFT -> Point(origin.x, origin.y + component.height / 2)
        Anchor.RIGHT -> Point(origin.x + component.width, origin.y + component.height / 2)
      }
    }
}
