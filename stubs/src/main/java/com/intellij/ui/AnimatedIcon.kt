// Stand-in for the IDE's AnimatedIcon (com.intellij.ui.AnimatedIcon): the busy spinner, here a still blank
// placeholder, and the client property that lets renderers animate it.
package com.intellij.ui

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AnimatedIcon {
  const val ANIMATION_IN_RENDERER_ALLOWED: String = "AnimatedIcon.animationInRendererAllowed"

  @JvmField val Default: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
