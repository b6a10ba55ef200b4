// Stand-in for the IDE's animated icons (com.intellij.ui.AnimatedIcon): the busy icon, a blank placeholder, and the
// client property that lets renderers animate it. `AnimatedIcon.Default` is usable as the icon itself too.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/**
 * Paints nothing, unlike the IDE's AnimatedIcon, which draws animated frames.
 */
open class AnimatedIcon : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16

  class Default : AnimatedIcon() {
    companion object : AnimatedIcon() {
      @JvmField val INSTANCE: AnimatedIcon = Default()
    }
  }

  companion object {
    const val ANIMATION_IN_RENDERER_ALLOWED: String = "AnimatedIcon.animationInRendererAllowed"
  }
}
