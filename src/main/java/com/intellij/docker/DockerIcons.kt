package com.intellij.docker

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

/** The Docker plug-in's icons (blank placeholders). */
object DockerIcons {
  @JvmField
  val DockerCompose: Icon = EmptyIcon.ICON_16
}
