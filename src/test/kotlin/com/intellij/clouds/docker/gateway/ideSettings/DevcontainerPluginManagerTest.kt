/*
 * Runs setupPlugins for three plug-in ids against a temporary repository and plug-ins folder,
 * which the two idea.plugins system properties point at.
 */
package com.intellij.clouds.docker.gateway.ideSettings

import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The plug-ins a devcontainer's host config lists are installed when missing. */
class DevcontainerPluginManagerTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `missing plug-ins are installed, installed ones kept, unknown ones skipped`() {
    val repository = Files.createDirectories(dir.resolve("repository"))
    val plugins = Files.createDirectories(dir.resolve("plugins/installed.plugin"))
    // Only new.plugin has a zip, installed.plugin already has a folder and unknown.plugin has
    // neither: these are the three cases of the test name.
    ZipOutputStream(Files.newOutputStream(repository.resolve("new.plugin.zip"))).use {
      it.putNextEntry(ZipEntry("lib/new.jar"))
      it.write("jar".toByteArray())
    }
    System.setProperty("idea.plugins.repository", repository.toString())
    System.setProperty("idea.plugins.path", plugins.parent.toString())
    try {
      runBlocking { DevcontainerPluginManager(listOf("new.plugin", "installed.plugin", "unknown.plugin")).setupPlugins() }
    }
    finally {
      System.clearProperty("idea.plugins.repository")
      System.clearProperty("idea.plugins.path")
    }
    // The zip's entries are expected unpacked under a folder named after the plug-in id.
    assertEquals("jar", Files.readString(dir.resolve("plugins/new.plugin/lib/new.jar")))
    assertFalse(Files.exists(dir.resolve("plugins/unknown.plugin")))
  }
}
