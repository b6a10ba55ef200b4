package com.intellij.clouds.docker.gateway

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

/** The dev-container connector's icons (blank placeholders). */
object DockerGatewayIcons {
  @JvmField
  val DevContainers: Icon = EmptyIcon.ICON_16
}
