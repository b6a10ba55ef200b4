// Stand-in for the IDE's plug-in installer (com.intellij.ide.plugins.PluginInstaller) and its plug-in
// repository: the repository is a folder of `<plugin id>.zip` archives named by `idea.plugins.repository`;
// installing unpacks the archive into `<plug-ins folder>/<plugin id>`, loaded at the next start.
package com.intellij.ide.plugins

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipFile

object PluginInstaller {
  /** False when the repository has no such plug-in. */
  @JvmStatic
  fun installPlugin(id: PluginId): Boolean {
    val archive = System.getProperty("idea.plugins.repository")?.let { Path.of(it, "${id.idString}.zip") }
    if (archive == null || !Files.isRegularFile(archive)) return false
    val target = PathManager.getPluginsDir().resolve(id.idString).normalize()
    ZipFile(archive.toFile()).use { zip ->
      for (entry in zip.entries()) {
        val path = target.resolve(entry.name).normalize()
        require(path.startsWith(target)) { "Entry outside the plug-in folder: ${entry.name}" }
        if (entry.isDirectory) Files.createDirectories(path)
        else zip.getInputStream(entry).use { Files.createDirectories(path.parent); Files.copy(it, path) }
      }
    }
    return true
  }
}
