package com.intellij.docker.example

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.clouds.docker.gateway.actions.DevcontainerCreateWithMountedSourcesGroup
import com.intellij.clouds.docker.gateway.connection.recent.DevcontainersRecentConnections
import com.intellij.clouds.docker.gateway.executor.DevcontainerCommandExecutor
import com.intellij.clouds.docker.gateway.ideSettings.DevcontainerSettingsCollector
import com.intellij.clouds.docker.gateway.ideSettings.addSettingsFromIDE
import com.intellij.clouds.docker.gateway.templates.DevcontainerTemplateChooserDialog
import com.intellij.clouds.docker.gateway.ui.BackendsSection
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerPaths
import com.intellij.docker.utils.DockerUtils
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.settings.json.JsonSettingsModel
import com.intellij.ide.settings.json.JsonSettingsModel.OptionVariant
import com.intellij.ide.settings.json.JsonSettingsModel.PropertyDescriptor
import com.intellij.ide.settings.json.JsonSettingsModel.PropertyType
import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFileFactory
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.ShellHighLevelHostAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Container
import java.awt.Dimension
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingUtilities
import kotlin.io.path.name
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

/**
 * The "create dev container (mounted sources)" group of a devcontainer.json open in a project, with the servers the
 * host configured: whether it shows, its actions, and a run of the one [pick] chooses, waited for to its end.
 */
internal fun createWithMountedSources(file: Path, pick: (List<AnAction>) -> AnAction): Pair<Boolean, List<AnAction>> {
  // The project is rooted at the folder that holds devcontainer.json.
  val project = ProjectImpl("devcontainer-connector", file.parent.toString())
  val psi = PsiFileFactory.getInstance(project).createFileFromText(file.name, JsonLanguage, Files.readString(file))
  // The context answers only these three keys; any other key gets null.
  val context = DataContext { key -> mapOf("project" to project, "psi.File" to psi, "virtualFile" to VirtualFile(file))[key] }
  val event = AnActionEvent(context, Presentation())
  val group = DevcontainerCreateWithMountedSourcesGroup()
  val done = CountDownLatch(1)
  // The latch opens when the group's post-invoke runs, and the await below blocks until then.
  group.setPostInvoke { done.countDown() }
  // update() must run before getChildren(): it sets the visibility that is returned, read from the
  // event's presentation.
  group.update(event)
  val children = group.getChildren(event).toList()
  // With no actions nothing runs and nothing waits on the latch.
  if (children.isNotEmpty()) {
    pick(children).actionPerformed(event)
    done.await()
  }
  return event.presentation.isVisible to children
}

/**
 * `devcontainer-connector <job> …`: the dev-container connector's calls, and its dialogs (UI):
 * - `templates [folder]`: the template chooser dialog on the folder (default: this one); once OK'd (after
 *   EXAMPLE_UI_SECONDS, default 5) the template, its options and the working folder are printed;
 * - `backends`: the IDE backends on the local engine's shared volume in a dialog; those checked when it is OK'd are
 *   deleted.
 */
fun devcontainerConnectorExample(args: List<String>) {
  when (args.firstOrNull()) {
    "create" -> createExample(args.drop(1))
    "host" -> hostExample(args.drop(1))
    "recent" -> recentExample()
    "ide-start" -> ideStartExample()
    "add-settings" -> addSettingsExample(Path.of(args.getOrNull(1) ?: error("usage: devcontainer-connector add-settings <devcontainer.json>")))
    "templates" -> templateChooser(Path.of(args.getOrElse(1) { "" }).toAbsolutePath()).also { exitProcess(0) }
    "backends" -> backends().also { exitProcess(0) }
    else -> error("usage: devcontainer-connector create <devcontainer.json> [server] | host <container> <operation> … | recent | templates [folder] | backends | ide-start | add-settings <devcontainer.json>")
  }
}

/** `create <devcontainer.json> [server]`: the group's actions for the file, and the one of the server (default the first) run. */
private fun createExample(args: List<String>) {
  val file = Path.of(args.firstOrNull() ?: error("usage: devcontainer-connector create <devcontainer.json> [server]")).toAbsolutePath()
  // Adds a server for the local engine, so the group has a server to offer an action for.
  RemoteServersManager.getInstance().addServer(RemoteServerImpl("local engine", DockerCloudType.getInstance(), DockerCloudType.getInstance().createDefaultConfiguration()))
  val (shown, children) = createWithMountedSources(file) { children ->
    val action = children.firstOrNull { args.getOrNull(1) in listOf(null, it.templateText) } ?: error("no action ${args[1]}")
    action.also { println("running '${it.templateText}'") }
  }
  println("group shown: $shown; actions: ${children.joinToString { it.templateText.orEmpty() }}")
  // With no linked thin client the example ends after listing the actions.
  val client = LinkedClientManager.getInstance().clients.lastOrNull() ?: return
  // Gives the client 1.5 s to receive the backend's answer before its text is printed.
  Thread.sleep(1500)
  println("thin client connected, the backend answered:\n${client.received.toString().trim()}")
  val sources = DevcontainerPaths.computeSourcesMountPath(file).toString()
  runBlocking {
    val agent = connectAgent()
    // A devcontainer of this file is one whose sources-path label equals the mount path computed
    // for the file.
    agent.obtainContainers().getOrThrow().filter { it.containerLabels[Devcontainer.IDEA_DEVCONTAINER_SOURCES_PATH_LABEL] == sources }.forEach {
      println("devcontainer ${it.containerId.take(12)} ${it.containerName.orEmpty()}, backend port ${it.containerLabels[Devcontainer.IDEA_DEVCONTAINER_BACKEND_PORT_LABEL]}")
    }
    agent.disconnect()
  }
}

/**
 * `host <container> <operation> …`: the devcontainer's host accessor: `upload <file> <path>`, `download <path> <file>`,
 * `list <folder> [depth]`, `stat <path>`, `remove <path>`, `logs <folder>` (the archive's entries), `start <backend folder> <project>`.
 */
private fun hostExample(args: List<String>) = runBlocking {
  val agent = connectAgent()
  try {
    // asDevcontainer() gives null for a container that is not a devcontainer.
    val devcontainer = agent.findContainer(args.getOrNull(0) ?: error("usage: host <container> <operation> …")).getOrThrow().asDevcontainer()
                       ?: error("${args[0]} is not a devcontainer")
    val executor = DevcontainerCommandExecutor(devcontainer)
    val host = DockerHighLevelHostAccessor(executor, ShellHighLevelHostAccessor(executor, executor.fileAccessor))
    // Split on "/": "/a/b" becomes segments ["", "a", "b"]. It is null when no path is given.
    val path = args.getOrNull(2)?.let { RemotePath(it.split("/")) }
    when (args.getOrNull(1)) {
      "upload" -> host.fileAccessor.uploadFile(Path.of(args[2]), args[3], null).also { println("uploaded ${args[2]} to ${args[3]}") }
      "download" -> host.fileAccessor.downloadFile(args[2], Path.of(args[3]), null).also { println("downloaded ${args[2]} to ${args[3]}") }
      "list" -> FileSystemItem.entries.forEach { kind ->
        host.listFilesAndDirsOnRemote(path, null, args.getOrNull(3)?.toInt() ?: 1, kind).forEach { println("${it.kind} ${it.path}") }
      }
      "stat" -> FileSystemItem.entries.forEach { println("$it: ${host.isPathPresentOnRemote(path!!, it)}") }
      "remove" -> host.removePathOnRemote(path!!, recursive = true, force = false).also { println("removed ${args[2]}") }
      "logs" -> {
        val output = ByteArrayOutputStream()
        // The archive is held in memory; the returned compression only labels it.
        val compression = host.archiveAndDownloadDir(ProgressIndicator(), path!!, output)
        println("$compression archive of ${output.size()} bytes")
        // Written to logs.tar in a fresh temp directory, whose path is printed.
        Files.write(Files.createTempDirectory("logs").resolve("logs.tar").also { println(it) }, output.toByteArray())
      }
      "start" -> {
        // With Lifetime.Eternal the start is tied to no lifetime; the logs go under the backend
        // folder's "logs".
        host.startHostIdeInBackgroundAndDetach(Lifetime.Eternal, path!!, RemotePath(args[3].split("/")), path / "logs", null)
        println("started ${args[2]}/bin/remote-dev-server.sh in ${devcontainer.containerId.take(12)}")
      }
      else -> error("unknown operation ${args.getOrNull(1)}")
    }
  }
  finally {
    agent.disconnect()
  }
}

/**
 * The dialog is created and shown on the event dispatch thread.
 */
private fun templateChooser(folder: Path) = SwingUtilities.invokeAndWait {
  val dialog = DevcontainerTemplateChooserDialog(folder)
  // Scheduled before showAndGet(), which blocks until the dialog closes.
  closeLater(dialog)
  println("dialog '${dialog.title}' closed, OK: ${dialog.showAndGet()}")
  // Read after the dialog has closed, so they reflect what was OK'd.
  println("template: ${dialog.getSelectedTemplate().id}, options: ${dialog.getOptions()}")
  println("working folder: ${dialog.getWorkingDir()}, IDE customizations: ${dialog.isGenerateCustomizations()}")
}

private fun backends() {
  val section = BackendsSection(LifetimeDefinition(), DockerUtils.createDefaultDockerServer())
  val dialog = object : DialogWrapper(false) {
    init {
      title = "IDE Backends"
      // init() must run in the constructor so that DialogWrapper builds the panel from
      // createCenterPanel().
      init()
    }

    override fun createCenterPanel(): JComponent = section.createComponent().apply { preferredSize = Dimension(460, 180) }
  }
  SwingUtilities.invokeAndWait {
    closeLater(dialog)
    println("dialog closed, OK: ${dialog.showAndGet()}")
  }
  if (dialog.isOK) {
    // Collects every DialogPanel in the tree, at any depth.
    fun Container.panels(): List<DialogPanel> = components.flatMap { listOfNotNull(it as? DialogPanel) + ((it as? Container)?.panels() ?: emptyList()) }
    // apply() commits the checkboxes to the section's selection; without it deleteSelected would
    // see none.
    section.myWrapper.panels().forEach { it.apply() }
    runBlocking { section.deleteSelected() }
    println("deleted: ${section.mySelectedBackends}")
  }
  // Disposed whether or not the dialog was OK'd.
  section.dispose()
}

/** `recent`: the recent dev containers view, without a window: its texts once each Docker server's section has listed. */
private fun recentExample() {
  val lifetime = LifetimeDefinition()
  val view = DevcontainersRecentConnections(null).createRecentsView(lifetime)
  // The texts of all JLabels, at any depth.
  fun texts(c: Container): List<String> = c.components.flatMap { if (it is JLabel) listOfNotNull(it.text) else if (it is Container) texts(it) else emptyList() }
  var shown = emptyList<String>()
  // Polls every 200 ms, reading the Swing tree on the event thread, until no section shows the
  // loading text.
  do {
    Thread.sleep(200)
    SwingUtilities.invokeAndWait { shown = texts(view) }
  } while (DockerGatewayBundle.message("DockerGateway.loading") in shown)
  // Strips markup: "<html>a<br>b</html>" prints as "a | b".
  shown.forEach { println(it.replace("<br>", " | ").replace(Regex("<[^>]+>"), "")) }
  // Ending the lifetime releases the view.
  lifetime.terminate()
}

/**
 * `ide-start`: the host as the IDE started in a devcontainer calls its registered application-initialized listener (the
 * devcontainer's config read from the file DEVCONTAINER_CONFIG_PATH names, the plug-ins of its customizations installed
 * from the folder `idea.plugins.repository` names) and prints the plug-ins it installed.
 */
private fun ideStartExample() {
  // list() gives null when the folder does not exist; that counts as no plug-ins.
  fun plugins() = PathManager.getPluginsDir().toFile().list().orEmpty().toSet()
  val before = plugins()
  // Loaded by name, with its constructor made accessible so it can be instantiated here.
  val listener = Class.forName("com.intellij.clouds.docker.gateway.ideSettings.DevcontainerAppInitListener").getDeclaredConstructor()
    .apply { isAccessible = true }.newInstance() as ApplicationInitializedListener
  runBlocking { listener.execute() }
  println("config ${System.getenv("DEVCONTAINER_CONFIG_PATH")}, plug-ins folder ${PathManager.getPluginsDir()}")
  // The set difference is what the listener installed.
  println("installed: ${(plugins() - before).sorted()}; there before: ${before.sorted()}")
}

/** `add-settings <devcontainer.json>`: the host's settings (tab size 4, theme Darcula) written into the file open in an editor, saved. */
private fun addSettingsExample(file: Path) {
  val text = addHostSettings(ProjectImpl("devcontainer-connector", file.toAbsolutePath().parent.toString()), file.name, Files.readString(file))
  Files.writeString(file, text)
  println("$file:\n$text")
}

/**
 * The host's settings (tab size 4, theme Darcula, the theme's variant "Dark" in the file) added to the settings the IDE
 * collected, then inserted into [text], a devcontainer.json named [name] open in an editor of [project]: the text after.
 */
internal fun addHostSettings(project: Project, name: String, text: String): String {
  // Gives the two keys types, so the collector's stored values can be written; Darcula appears as
  // the variant "Dark".
  JsonSettingsModel.getInstance().propertyMap.apply {
    put("editor.tabSize", PropertyDescriptor("editor.tabSize", PropertyType.Integer))
    put("ui.theme", PropertyDescriptor("ui.theme", PropertyType.Enum, listOf(OptionVariant("Dark", "Darcula"))))
  }
  DevcontainerSettingsCollector.getInstance().apply { storeValue("editor.tabSize", 4); storeValue("ui.theme", "Darcula") }
  val psi = PsiFileFactory.getInstance(project).createFileFromText(name, JsonLanguage, text) as JsonFile
  // The editor edits this document; its text after the insert is the result.
  val document = PsiDocumentManager.getInstance(project).getDocument(psi)
  addSettingsFromIDE(psi, EditorImpl(document))
  return document.text
}
