/*
 * Installs the listed plug-ins the IDE lacks, on the IO dispatcher, and logs whether the installer
 * found each one.
 */
package com.intellij.clouds.docker.gateway.ideSettings

import com.intellij.ide.plugins.PluginInstaller
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal val logger: Logger = Logger.getInstance("#com.intellij.clouds.docker.gateway.ideSettings")

/** Installs the plug-ins a devcontainer's host config lists that the IDE inside it lacks. */
class DevcontainerPluginManager(private val plugins: List<String>) {
  suspend fun setupPlugins() = withContext(Dispatchers.IO) {
    for (id in plugins.map { PluginId.getId(it) }.filterNot { PluginManagerCore.isPluginInstalled(it) }) {
      // A false result from the installer is only logged as a warning, and the loop goes on to the
      // next plug-in.
      if (PluginInstaller.installPlugin(id)) logger.info("Plugin $id installed") else logger.warn("Plugin $id is not found")
    }
  }
}
