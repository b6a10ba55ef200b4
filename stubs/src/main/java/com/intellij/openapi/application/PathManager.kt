// Stand-in for the IDE's PathManager: its configuration folder (`idea.config.path`, by default
// ~/.config/docker-remote-dev), log folder and plug-ins folder (`idea.plugins.path`, by default `plugins` in it).
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
  @JvmStatic
  fun getConfigDir(): Path =
    Path.of(System.getProperty("idea.config.path") ?: "${System.getProperty("user.home")}/.config/docker-remote-dev")

  /** The log folder: `idea.log.path`, by default `log` in the configuration folder. */
  @JvmStatic
  fun getLogPath(): Path = System.getProperty("idea.log.path")?.let { Path.of(it) } ?: getConfigDir().resolve("log")

  @JvmStatic
  fun getPluginsDir(): Path = System.getProperty("idea.plugins.path")?.let { Path.of(it) } ?: getConfigDir().resolve("plugins")
}
