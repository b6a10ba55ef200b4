// Stand-in for the IDE's log packer (com.intellij.ide.logsUploader.LogPacker.packLogs): the files of the log folder
// (PathManager.getLogPath()) packed into a new zip file in the temporary folder; a missing log folder is an error.
package com.intellij.ide.logsUploader

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.isRegularFile

object LogPacker {
  @JvmStatic
  fun packLogs(project: Project?): Path {
    val logs = PathManager.getLogPath()
    val zip = Files.createTempFile("logs-", ".zip")
    ZipOutputStream(Files.newOutputStream(zip)).use { out ->
      Files.walk(logs).use { files ->
        files.filter { it.isRegularFile() }.sorted().forEach { file ->
          out.putNextEntry(ZipEntry(logs.relativize(file).joinToString("/")))
          Files.copy(file, out)
          out.closeEntry()
        }
      }
    }
    return zip
  }
}
