package com.intellij.docker.example

import com.github.dockerjava.core.command.CreateContainerCmdImpl
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerLinkImpl
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerInterpreterContainerSettingsEditorDialog
import com.intellij.docker.remote.settings.DockerExtraHost
import com.intellij.docker.remote.toCliPresentationOptions
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.ui.DialogWrapper
import java.nio.file.Path
import javax.swing.SwingUtilities
import javax.swing.Timer
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Options

/**
 * `container-settings [docker run options…]`: the host's project (this folder) gets its default container settings,
 * filled from the options (those they hold no field for are named); they are printed as a `docker run` line and as the
 * presentation options, the settings dialog opens on them (under Xvfb; it is OK'd after EXAMPLE_UI_SECONDS, default 5)
 * and what OK applied is printed, then the settings upgraded to version 2.
 */
fun containerSettingsExample(args: List<String>) {
  val project = ProjectImpl("example", Path.of("").toAbsolutePath().toString())
  val settings = DockerContainerSettings.defaultSettings(project)
  fillFromRunOptions(settings, args.toTypedArray())
  println("options the settings hold no field for: ${optionsNotHeld(args.toTypedArray()).ifEmpty { listOf("none") }.joinToString()}")
  printSettings("settings", settings)

  // showAndGet blocks until the dialog closes. closeLater's timer fires on the event thread while
  // the dialog is up.
  SwingUtilities.invokeAndWait {
    val dialog = DockerInterpreterContainerSettingsEditorDialog(null, settings)
    closeLater(dialog)
    println("dialog '${dialog.title}' closed, OK: ${dialog.showAndGet()}")
  }
  printSettings("applied", settings)

  DockerContainerSettings.upgradeSettings(project, settings, DockerContainerSettings.VERSION_2)
  printSettings("upgraded", settings)
  // Without System.exit, the AWT threads started by the dialog could keep the JVM running.
  System.exit(0)
}

private fun printSettings(what: String, settings: DockerContainerSettings) {
  println("$what (version ${settings.version}): docker run ${DockerContainerSettings.settingsToCli(settings)}")
  println("  run options: ${settings.runCliOptions}")
  settings.toCliPresentationOptions().forEach { println("  $it") }
}

/** What the docker CLI would make of the options, as the settings hold it. */
private fun fillFromRunOptions(settings: DockerContainerSettings, options: Array<String>) {
  // The command is only parsed into and never executed; an attempt to execute it throws.
  val cmd = CreateContainerCmdImpl({ throw UnsupportedOperationException() }, null, "")
  DockerRunCliParser().parse(cmd, options)
  // Options that set no host config leave the settings as they were.
  val host = cmd.hostConfig ?: return
  // publishAllPorts is nullable, so null counts as false.
  settings.isPublishAllPorts = host.publishAllPorts == true
  host.portBindings?.bindings?.forEach { (port, bindings) ->
    bindings.forEach { settings.portBindings.add(DockerPortBindingImpl(it.hostIp, it.hostPortSpec?.toIntOrNull(), port.port, port.protocol.toString())) }
  }
  host.links?.forEach { settings.links.add(DockerLinkImpl(it.name, it.alias)) }
  // A binding is read-only only when its access mode is "ro".
  host.binds?.forEach { settings.volumeBindings.add(DockerVolumeBindingImpl(it.volume.path, it.path, it.accessMode.toString() == "ro")) }
  cmd.env?.forEach { settings.envVars.add(DockerEnvVarImpl.from(it)) }
  host.extraHosts?.forEach { line ->
    settings.extraHosts.add(DockerExtraHost().apply { hostname = line.substringBefore(':'); ip = line.substringAfter(':') })
  }
  host.networkMode?.let { settings.networkMode = it }
}

/** The options given (each as `--name value`) that fillFromRunOptions copies into no field of the settings. */
private fun optionsNotHeld(options: Array<String>): List<String> {
  // The Options hold every handler's option, so any docker run option parses here.
  val parser = object : DockerRunCliParser() { val all = Options().apply { createAllHandlers().forEach { addOption(it.option) } } }
  // Both "network" and its alias "net" count as held.
  val held = setOf("publish", "publish-all", "link", "volume", "env", "env-file", "add-host", "network", "net")
  return DefaultParser().parse(parser.all, options).options
    .filterNot { it.longOpt in held && (it.longOpt != "volume" || ':' in it.value) } // a volume without a host part is anonymous
    .map { listOfNotNull("--" + it.longOpt, it.value).joinToString(" ") }
}

/** Nobody clicks under Xvfb: OK is pressed after EXAMPLE_UI_SECONDS. */
internal fun closeLater(dialog: DialogWrapper) {
  val seconds = System.getenv("EXAMPLE_UI_SECONDS")?.toIntOrNull() ?: 5
  // The timer fires once and presses OK with no event.
  Timer(seconds * 1000) { dialog.okAction.actionPerformed(null) }.apply { isRepeats = false }.start()
}
