package com.intellij.docker.example

import com.intellij.clouds.docker.gateway.templates.DevcontainerTemplateChooserDialog
import com.intellij.clouds.docker.gateway.ui.BackendsSection
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Container
import java.awt.Dimension
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.SwingUtilities
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

/**
 * `devcontainer-connector <job> …`, the dev-container connector's jobs:
 * - `templates [folder]` (UI): the template chooser dialog on the folder (default: this one); once OK'd (after
 *   EXAMPLE_UI_SECONDS, default 5) the template, its options and the working folder are printed;
 * - `backends` (UI): the IDE backends on the local engine's shared volume in a dialog; those checked when it is OK'd
 *   are deleted.
 */
fun devcontainerConnectorExample(args: List<String>) {
  when (args.firstOrNull()) {
    "templates" -> templateChooser(Path.of(args.getOrElse(1) { "" }).toAbsolutePath())
    "backends" -> backends()
    else -> {
      System.err.println("usage: devcontainer-connector templates [folder] | backends")
      exitProcess(2)
    }
  }
  exitProcess(0)
}

private fun templateChooser(folder: Path) = SwingUtilities.invokeAndWait {
  val dialog = DevcontainerTemplateChooserDialog(folder)
  closeLater(dialog)
  println("dialog '${dialog.title}' closed, OK: ${dialog.showAndGet()}")
  println("template: ${dialog.getSelectedTemplate().id}, options: ${dialog.getOptions()}")
  println("working folder: ${dialog.getWorkingDir()}, IDE customizations: ${dialog.isGenerateCustomizations()}")
}

private fun backends() {
  val section = BackendsSection(LifetimeDefinition(), DockerUtils.createDefaultDockerServer())
  val dialog = object : DialogWrapper(false) {
    init {
      title = "IDE Backends"
      init()
    }

    override fun createCenterPanel(): JComponent = section.createComponent().apply { preferredSize = Dimension(460, 180) }
  }
  SwingUtilities.invokeAndWait {
    closeLater(dialog)
    println("dialog closed, OK: ${dialog.showAndGet()}")
  }
  if (dialog.isOK) {
    fun Container.panels(): List<DialogPanel> = components.flatMap { listOfNotNull(it as? DialogPanel) + ((it as? Container)?.panels() ?: emptyList()) }
    section.myWrapper.panels().forEach { it.apply() }
    runBlocking { section.deleteSelected() }
    println("deleted: ${section.mySelectedBackends}")
  }
  section.dispose()
}
