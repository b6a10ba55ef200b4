/*
 * Opens DevcontainerTemplateChooserDialog on a real display and checks the templates, options and
 * working folder it offers. It then loads the dialog class again through a fresh class loader to
 * see it fail when the builtin collection lacks Default. The second test builds the dialog by
 * reflection because that class comes from another loader, so it cannot be named directly.
 */
package com.intellij.clouds.docker.gateway.templates

import com.intellij.docker.agent.devcontainers.feautures.TemplateData
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import java.lang.reflect.InvocationTargetException
import java.net.URLClassLoader
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/** The template chooser dialog, on the virtual display of scripts/xvfb.sh (the `ui` test run sets DISPLAY). */
class DevcontainerTemplateChooserUiTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun display() {
      // assumeTrue skips the class when DISPLAY is unset; otherwise the script must exit with 0
      // before any dialog is made.
      assumeTrue(System.getenv("DISPLAY") != null, "no display")
      assertEquals(0, ProcessBuilder("scripts/xvfb.sh").inheritIO().start().waitFor())
    }
  }

  @TempDir
  lateinit var dir: Path

  @Test
  fun `the templates are listed with their options, and the working folder is made unique when taken`() {
    val devcontainerDir = dir.resolve(".devcontainer").createDirectories()
    devcontainerDir.resolve("devcontainer.json").writeText("{}")
    // builtin_default already exists, so the folder proposed for Default takes the suffix _1.
    devcontainerDir.resolve("builtin_default").createDirectories()
    val dialog = DevcontainerTemplateChooserDialog(dir)
    // Walks the tree level by level: each step maps the components to all their children, ifEmpty
    // { null } stops at the first empty level, and single() needs exactly one template combo box.
    val combo = generateSequence(listOf<java.awt.Component>(dialog.contentPanel)) { level ->
      level.flatMap { (it as? java.awt.Container)?.components?.toList().orEmpty() }.ifEmpty { null }
    }.flatten().filterIsInstance<ComboBox<TemplateData>>().single()
    assertEquals(listOf("Alpine", "Debian", "Default"), (0 until combo.itemCount).map { combo.getItemAt(it).name })
    assertEquals("Default", dialog.getSelectedTemplate().name)
    assertEquals(mapOf("installGit" to "true"), dialog.getOptions())
    assertEquals(devcontainerDir.resolve("builtin_default_1"), dialog.getWorkingDir())

    combo.selectedItem = combo.getItemAt(0)
    assertEquals(mapOf("imageVariant" to "3.19"), dialog.getOptions())
    assertEquals(devcontainerDir.resolve("alpine"), dialog.getWorkingDir())
    dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
  }

  @Test
  fun `with no template named Default the dialog fails to open`() {
    // The plug-in's templates with a builtin collection that has no "Default": the classes loaded again, the
    // collection's resource found first in the folder given.
    dir.resolve("devcontainers").createDirectories().resolve("builtin-collection.json")
      .writeText("""{"templates": [{"id": "builtin:plain", "name": "Plain"}]}""")
    // The test's own class path, taken from its loader or else from java.class.path, goes behind
    // the temp folder so that folder's builtin-collection.json is found first. The platform loader
    // as parent keeps the already loaded copies of the classes out.
    val classPath = (javaClass.classLoader as? URLClassLoader)?.urLs?.toList()
                    ?: System.getProperty("java.class.path").split(java.io.File.pathSeparator).map { Path.of(it).toUri().toURL() }
    URLClassLoader(arrayOf(dir.toUri().toURL()) + classPath, ClassLoader.getPlatformClassLoader()).use { loader ->
      val dialogClass = loader.loadClass(DevcontainerTemplateChooserDialog::class.java.name)
      val error = assertThrows<InvocationTargetException> {
        dialogClass.getDeclaredConstructor(Path::class.java).apply { isAccessible = true }.newInstance(dir)
      }
      // The constructor's failure arrives wrapped; its cause must be an NPE whose message names
      // TemplateData.
      assertTrue(error.cause is NullPointerException && "TemplateData" in error.cause!!.message!!, error.cause.toString())
    }
  }
}
