// Stands in for the IDE's virtual file manager: finds a local file by its file:// URL.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

class VirtualFileManager {
  fun findFileByUrl(url: String): VirtualFile? {
    val path = Path.of(url.removePrefix("file://")).toAbsolutePath().normalize()
    return if (url.startsWith("file://") && Files.exists(path)) VirtualFile(path) else null
  }

  companion object {
    private val instance = VirtualFileManager()

    @JvmStatic
    fun getInstance(): VirtualFileManager = instance
  }
}
