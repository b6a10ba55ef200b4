package com.intellij.spaceport.ui

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

/** Mouse listeners for a component together with its children. */
object Mouse {
  /** [onHover] gets true when the pointer enters [component], false when it leaves it (not when it enters a child). */
  fun addMouseHoveringListener(component: JComponent, onHover: (Boolean) -> Unit) {
    // The listener sits on the component only, so children get no listener of their own.
    component.addMouseListener(object : MouseAdapter() {
      override fun mouseEntered(e: MouseEvent) = onHover(true)
      // Moving onto a child fires mouseExited while the pointer is still within the bounds.
      // mousePosition is then non-null, so hover stays true.
      override fun mouseExited(e: MouseEvent) = onHover(component.mousePosition != null)
    })
  }

  fun addMouseClickListener(component: JComponent, onClick: (MouseEvent) -> Unit) {
    component.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = onClick(e)
    })
  }
}
