package com.intellij.docker.example

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.settings.DockerPathMappingImpl
import com.intellij.docker.remote.run.runtime.DockerExecProcess
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remote.run.target.prepare.BuildImageOperation
import com.intellij.docker.remote.run.target.prepare.PullImageOperation
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * `docker-target <image or Dockerfile> <command…>`: the host's Docker server (the engine at DOCKER_HOST, this folder
 * mapped to /project) and a Docker run target for the image (pulled) or the Dockerfile (built, tagged
 * `run-target:latest`); the target is validated, its image prepared and introspected (the PATH variable and the
 * output of `uname -m`, through the host's language runtime), the command run in a container with a PTY (its output
 * and exit code), a `sleep` whose terminal is resized killed, and DockerUtil's host, path and image helpers called on the server.
 */
fun dockerTargetExample(args: List<String>) {
  // Without arguments, busybox:latest is pulled and the echo below is run.
  val source = args.firstOrNull() ?: "busybox:latest"
  val command = args.drop(1).ifEmpty { listOf("echo", "hello from the target") }
  // File("") resolves to the working directory, which becomes the project base, mapped to /project
  // on the engine.
  val project = ProjectImpl("example", File("").absolutePath)
  val server = RemoteServerImpl("Docker", DockerCloudType.getInstance(),
                                DockerCloudConfiguration(dockerHost, listOf(DockerPathMappingImpl(project.basePath, "/project"))))
  RemoteServersManager.getInstance().addServer(server)
  // The runtime type is registered so that preparing the image runs its introspector.
  LanguageRuntimeType.EXTENSION_NAME += ExampleRuntimeType

  val target = DockerTargetEnvironmentConfiguration()
  // Only a path naming an existing file is built as a Dockerfile. Anything else, including a
  // missing path, is pulled as an image reference.
  val build = File(source).isFile
  target.values.buildNotPull = build
  if (build) {
    target.values.buildImageConfig.dockerFile = source
    target.values.buildImageConfig.builtImageTag = "run-target:latest"
  }
  else target.values.pullImageConfig.tagToPull = source
  try {
    // An invalid configuration ends the process with code 1 before anything reaches the engine.
    target.validateConfiguration()
  }
  catch (e: Exception) {
    println("configuration not valid: ${e.message}")
    exitProcess(1)
  }
  println("configuration valid: ${if (build) "build $source" else "pull $source"} on ${target.dockerServer?.name}")

  val account = server.configuration
  val docker = RemoteDockerRuntime.create(account, project)
  // Build or pull output is printed as it arrives.
  val tty = TtySink.wrap { print(it) }
  val operation = if (build) BuildImageOperation(project, target, docker, tty) else PullImageOperation(docker, source, tty)
  val image = try {
    // The wait is capped at five minutes. A failure or timeout goes to the catch below, where the
    // wrapped cause's message is preferred.
    operation.perform(ExampleRuntimeConfiguration()).get(5, TimeUnit.MINUTES)
  }
  catch (e: Exception) {
    println("image not prepared: ${e.cause?.message ?: e.message}")
    exitProcess(1)
  } ?: run { println("no image"); exitProcess(1) }
  println("image ${image.imageId} ${image.imageRepoTags.joinToString()}")

  println("docker host: ${DockerUtil.getDockerHost(account)}, ${project.basePath}/src on the engine: ${DockerUtil.toDockerEnginePath(account, project.basePath + "/src")}")
  // first() requires at least one repository tag on the prepared image.
  println("arch of ${image.imageRepoTags.first()}: ${DockerUtil.getImageArch(account, image.imageRepoTags.first())}, images: ${DockerUtil.getNotTemplateImages(account).size}")

  // Both containers run with a TTY, so stdout and stderr arrive merged on inputStream.
  val process = DockerExecProcess.Factory.startProcessWithRemove(docker, containerOf(image.imageId, command))
  println("pty: ${process.hasPty()}")
  // copyTo returns only when the container's output ends.
  process.inputStream.copyTo(System.out)
  println("exit code: ${process.waitFor()}")

  // The first sleep lets the resize below land before stty reports the size. The long sleep keeps
  // the container alive until it is killed.
  val sleeper = DockerExecProcess.Factory.startProcessWithRemove(docker, containerOf(image.imageId, listOf("sh", "-c", "sleep 2; stty size; sleep 100")))
  sleeper.setWindowSize(100, 30)
  // stty size prints rows, then columns.
  println("terminal size after the resize (rows columns): ${sleeper.inputStream.bufferedReader().readLine()}")
  // waitFor then reports the exit code the kill leaves.
  sleeper.killProcessTree()
  println("killed the sleep, exit code: ${sleeper.waitFor()}")
  exitProcess(0)
}

/**
 * The image id is passed as the tag, and the command replaces the image's own.
 */
private fun containerOf(imageId: String, command: List<String>) =
  DockerDeploymentConfig.FromTag(imageId, runConfig = DockerDeploymentConfig.ForContainer { withCmd(command).withTty(true) })

/** The host's language runtime: what it learns from a target, printed. */
private class ExampleRuntimeConfiguration : LanguageRuntimeConfiguration(ExampleRuntimeType.id)

private object ExampleRuntimeType : LanguageRuntimeType<ExampleRuntimeConfiguration>("example-runtime") {
  override val displayName: String get() = "Example runtime"

  // PATH is read first and uname -m runs only after it arrives. The same configuration is
  // returned, unchanged.
  override fun createIntrospector(config: ExampleRuntimeConfiguration) = Introspector<ExampleRuntimeConfiguration> { subject ->
    subject.promiseEnvironmentVariable("PATH")
      .thenCompose { path -> subject.promiseExecuteScript(listOf("uname", "-m")).thenApply { path to it } }
      .thenApply { (path, machine) ->
        println("introspected: PATH=$path, uname -m: ${machine.stdout.trim()} (exit code ${machine.exitCode})")
        config
      }
  }
}
