// Stand-in for the IDE's plug-in manager (com.intellij.ide.plugins.PluginManagerCore): a plug-in is
// installed when its folder stands in the plug-ins folder.
package com.intellij.ide.plugins

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import java.nio.file.Files

object PluginManagerCore {
  @JvmStatic
  fun isPluginInstalled(id: PluginId): Boolean = Files.isDirectory(PathManager.getPluginsDir().resolve(id.idString))
}
