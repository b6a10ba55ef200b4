// Stand-in for the IDE's PathManager: its configuration folder (`idea.config.path`, by default
// ~/.config/docker-remote-dev) and plug-ins folder (`idea.plugins.path`, by default `plugins` in it).
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
  @JvmStatic
  fun getConfigDir(): Path =
    Path.of(System.getProperty("idea.config.path") ?: "${System.getProperty("user.home")}/.config/docker-remote-dev")

  @JvmStatic
  fun getPluginsDir(): Path = System.getProperty("idea.plugins.path")?.let { Path.of(it) } ?: getConfigDir().resolve("plugins")
}
