package com.intellij.clouds.docker.gateway

import com.intellij.ui.IconManager
import javax.swing.Icon

object DockerGatewayIcons {
  @JvmField
  val DevContainers: Icon = load("icons/dockerGateway/devContainers.svg")

  /** The connector's tile in the launcher. */
  @JvmField
  val DevContainers_64: Icon = load("icons/dockerGateway/devContainers_64.svg")

  private fun load(path: String): Icon = IconManager.getInstance().loadRasterizedIcon(path, DockerGatewayIcons::class.java.classLoader, 0, 0)
}
