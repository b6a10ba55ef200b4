/*
 * At application start, this reads the devcontainer configuration through a host service. If the
 * configuration lists JetBrains plugins, it hands them to DevcontainerPluginManager for setup, and
 * it stops quietly when no host service can be created.
 */
package com.intellij.clouds.docker.gateway.ideSettings

import com.intellij.docker.agent.devcontainers.DevcontainerHostService
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.openapi.application.PathManager
import java.nio.file.Path

private class DevcontainerAppInitListener : ApplicationInitializedListener {

  override suspend fun execute() {
    logger.info("Started")

    // This path is only logged; nothing below uses it.
    val optionsDir = Path.of(PathManager.getConfigDir().toString(), "options")
    logger.info("Options path: $optionsDir")

    // Without a host service instance there is nothing to do
    val service = DevcontainerHostService.tryCreateInstance()
    if (service == null) return

    val config = service.readConfig()
    logger.info("Configuration read")

    val plugins = config.customizations?.jetbrains?.plugins
    if (plugins != null) {
      val pluginManager = DevcontainerPluginManager(plugins)
      pluginManager.setupPlugins()
    }
  }
}
