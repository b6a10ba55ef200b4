package com.intellij.docker

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** The Docker plug-in's icons (blank placeholders). */
object DockerIcons {
  @JvmField
  val DockerCompose: Icon = object : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth() = 16
    override fun getIconHeight() = 16
  }
}
