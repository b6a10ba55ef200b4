package com.intellij.spaceport.ui

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

/** Mouse listeners on a component: hovering (entered true, exited false) and clicks. */
object Mouse {
  fun addMouseHoveringListener(component: JComponent, onHover: (Boolean) -> Unit) {
    component.addMouseListener(object : MouseAdapter() {
      override fun mouseEntered(e: MouseEvent) = onHover(true)
      override fun mouseExited(e: MouseEvent) = onHover(false)
    })
  }

  fun addMouseClickListener(component: JComponent, onClick: (MouseEvent) -> Unit) {
    component.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = onClick(e)
    })
  }
}
