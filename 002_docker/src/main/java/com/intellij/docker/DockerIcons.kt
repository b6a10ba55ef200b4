package com.intellij.docker

import javax.swing.Icon
import javax.swing.ImageIcon
import java.awt.image.BufferedImage

/** The Docker plug-in's icons (blank placeholders). */
object DockerIcons {
  @JvmField
  val DockerCompose: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
