/*
 * composeTargetExample splits its arguments into compose files, a service and a command. It
 * registers a server under the name "Docker" and the compose target type, then builds a default
 * target configuration. showConfigurable shows that configuration and applies it, and throws if it
 * does not validate. The environment request then gets an upload folder, a download folder and a
 * port binding, and the command runs in the prepared environment. A RemoteDockerRuntime on the
 * same server reads the service's user, changes a volume's owner and introspects the service. The
 * finally block shuts the environment down and removes the compose project and the volume through
 * the docker CLI.
 */
package com.intellij.docker.example

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.compose.DockerComposeVersionProvider
import com.intellij.docker.remote.compose.changeOwnershipOfVolume
import com.intellij.docker.remote.compose.getServiceUID
import com.intellij.docker.remote.compose.target.DockerComposeEnvironmentRequest
import com.intellij.docker.remote.compose.target.DockerComposeTargetType
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeIntrospectable
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.ui.DialogPanel
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import java.awt.GridLayout
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import java.util.concurrent.TimeUnit
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking

/**
 * `compose-target <compose file…> <service> [command…]`: the Docker Compose run target on the engine at DOCKER_HOST:
 * its default configuration filled in, its configurable and the new-target wizard's steps shown in a window (under
 * Xvfb, for EXAMPLE_UI_SECONDS, default 5), the compose version, the environment prepared (a folder uploaded to
 * /upload, /download downloaded, the service's port 8080 published), the command run in the service (its output and
 * exit code), the download, the service's user ID, a volume `run-compose-target` handed to user 1000, and what
 * DockerComposeIntrospectable reads (GREETING, `uname -m`).
 */
fun composeTargetExample(args: List<String>) {
  // a compose file's path (a service name holds no '/') or name, so that a missing one is not taken as the service
  val files = args.takeWhile { File(it).isFile || '/' in it || it.endsWith(".yml") || it.endsWith(".yaml") }.map { File(it).absolutePath }
  // A name accepted only for its '/' or its extension, but missing on disk, fails here instead of
  // being taken as the service.
  files.find { !File(it).isFile }?.let { error("no such compose file: $it") }
  // The service is the first argument after the files. For example, [a.yml, web, echo, hi] gives
  // files [absolute a.yml], service web and command [echo, hi].
  val service = args.getOrNull(files.size) ?: error("usage: compose-target <compose file…> <service> [command…]")
  // In the default command, \$ keeps Kotlin from expanding GREETING, so the container's shell
  // expands it.
  val command = args.drop(files.size + 1)
    .ifEmpty { listOf("sh", "-c", "cat /upload/hello.txt; echo \$GREETING > /download/out.txt; id -u") }
  val project = ProjectImpl("example", File("").absolutePath)
  val server = DockerCloudConfiguration(dockerHost)
  // The name "Docker" must match dockerServerName set below, because the configuration refers to
  // the server by that name.
  RemoteServersManager.getInstance().addServer(RemoteServerImpl("Docker", DockerCloudType.getInstance(), server))
  // The type is added to the extension point so that code looking up target types finds it.
  val type = DockerComposeTargetType().also { TargetEnvironmentType.EXTENSION_NAME += it }
  val config = type.createDefaultConfig().apply {
    dockerServerName = "Docker"
    configurationFiles = files
    serviceName = service
    // This project name is also the -p used by docker compose down in the finally block.
    projectName = "run-compose-target"
    resetDisplayName()
  }
  // If the configurable does not validate, showConfigurable throws and nothing below runs.
  showConfigurable(project, type, config)
  println("docker compose version: " + runBlocking { DockerComposeVersionProvider.getDockerComposeVersion(server) })

  val request = type.createEnvironmentRequest(project, config) as DockerComposeEnvironmentRequest
  // The rwxr-xr-x permissions let any user read and list the uploaded folder, not only its owner.
  val upload = Files.createTempDirectory("run-upload", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwxr-xr-x"))).also { Files.writeString(it.resolve("hello.txt"), "uploaded file\n") }
  request.uploadVolumes += TargetEnvironment.UploadRoot(upload, TargetEnvironment.TargetPath.Persistent("/upload"))
  // The local path is null. The folder actually used is read later from the volume's localRoot.
  val download = TargetEnvironment.DownloadRoot(null, TargetEnvironment.TargetPath.Persistent("/download"))
  request.downloadVolumes += download
  // The local port is null; the port actually bound is read back from the environment below.
  val port = TargetEnvironment.TargetPortBinding(null, 8080)
  request.targetPortBindings += port
  val environment = request.prepareEnvironment(object : TargetProgressIndicator {
    override fun addSystemLine(message: String) = println("prepare: $message")
  })
  // The try starts only after preparation, so shutdown runs only for an environment that exists.
  try {
    println("port 8080 of the service: ${environment.targetPortBindings[port]}")
    val process = environment.createProcess(TargetedCommandLine(command), null)
    print(process.inputStream.bufferedReader().readText())
    System.err.print(process.errorStream.bufferedReader().readText())
    // Both streams are read to their end before waitFor returns the exit code.
    println("exit code ${process.waitFor()}")
    // getValue throws if the prepared environment has no volume for this download root.
    val volume = environment.downloadVolumes.getValue(download)
    // An empty path downloads the whole root.
    volume.download("", null)
    Files.walk(volume.localRoot).filter { Files.isRegularFile(it) }
      .forEach { println("downloaded ${volume.localRoot.relativize(it)}: ${Files.readString(it).trim()}") }

    val runtime = RemoteDockerRuntime.create(server, project)
    println("service user: " + getServiceUID(runtime, files.map { Path.of(it) }, emptyMap(), service, config.projectName))
    // The volume named here is the one removed with docker volume rm in the finally block.
    changeOwnershipOfVolume(runtime, files.map { Path.of(it) }, null, service, "1000", "run-compose-target", "/data", config.projectName)
    println("volume run-compose-target handed to user 1000")
    val introspectable = DockerComposeIntrospectable(runtime, config, null, project)
    // Each introspection result is awaited for at most two minutes; get throws TimeoutException
    // after that.
    println("GREETING=" + introspectable.promiseEnvironmentVariable("GREETING").get(2, TimeUnit.MINUTES))
    println("uname -m: " + introspectable.promiseExecuteScript(listOf("uname", "-m")).get(2, TimeUnit.MINUTES).stdout.trim())
  }
  finally {
    // The environment is shut down before the CLI takes the compose project down.
    environment.shutdown()
    // Both docker commands target the same DOCKER_HOST and share this process's streams. Their
    // exit codes are ignored.
    for (args in listOf(listOf("compose", "-p", "run-compose-target", "down"), listOf("volume", "rm", "-f", "run-compose-target"))) {
      ProcessBuilder(listOf("docker") + args).also { it.environment()["DOCKER_HOST"] = dockerHost }.inheritIO().start().waitFor()
    }
  }
}

/** The target's configurable and the new-target wizard's steps in one window, closed after EXAMPLE_UI_SECONDS. */
private fun showConfigurable(project: ProjectImpl, type: DockerComposeTargetType, config: com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration) {
  // A missing or non-numeric value gives 5 seconds.
  val seconds = System.getenv("EXAMPLE_UI_SECONDS")?.toLongOrNull() ?: 5
  val configurable = type.createConfigurable(project, config, null, null)
  // The wizard steps get a duplicate, so they cannot change the configuration that is applied
  // below.
  val steps = type.createStepsForNewWizard(project, type.duplicateConfig(config), null)
  lateinit var frame: JFrame
  // The frame is built on the event dispatch thread. invokeAndWait returns only after frame is
  // assigned, so the lateinit read below is set.
  SwingUtilities.invokeAndWait {
    frame = JFrame("${type.displayName}: ${configurable.displayName}")
    frame.contentPane = JPanel(GridLayout(1, 2)).apply {
      add(configurable.createComponent())
      // Each wizard step gets its own row in the right column.
      add(JPanel(GridLayout(steps.size, 1)).apply { steps.forEach { add(it.getComponent()) } })
    }
    frame.setSize(1200, 600)
    frame.isVisible = true
  }
  println("window '${frame.title}' open with ${steps.size} wizard steps: ${steps.joinToString { it.title.orEmpty() }}")
  // The calling thread sleeps, not the event thread, so the window stays responsive while it is
  // shown.
  Thread.sleep(seconds * 1000)
  lateinit var problems: List<String>
  // Validation, apply and dispose run together on the event thread; problems is set before
  // invokeAndWait returns.
  SwingUtilities.invokeAndWait {
    // as the IDE's settings dialog, a configurable that does not validate is not applied
    problems = (configurable.createComponent() as DialogPanel).validateAll().map { it.message }
    if (problems.isEmpty()) configurable.apply()
    frame.dispose()
  }
  // The check runs after the window is disposed, so a failure leaves no window open.
  check(problems.isEmpty()) { "configurable not applied: ${problems.joinToString("; ")}" }
  println("configurable applied: server ${config.dockerServerName}, files ${config.configurationFiles}, service ${config.serviceName}")
}
