package com.intellij.docker.example

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.remote.compose.DockerComposeVersionProvider
import com.intellij.docker.remote.compose.changeOwnershipOfVolume
import com.intellij.docker.remote.compose.getServiceUID
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.process.CapturingProcessRunner
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.runBlocking

/**
 * `compose-target <compose file…> <service> <command…>`: the compose version of the engine at DOCKER_HOST, the
 * service's user ID, a volume (`issue20-compose-target`) owned by that user through `changeOwnershipOfVolume`, and the
 * command run in a one-off container of the service (its output and exit code); then the project and volume removed.
 */
fun composeTargetExample(args: List<String>) {
  val files = args.takeWhile { File(it).isFile }.map { Path.of(it).toAbsolutePath() }
  val service = args.getOrNull(files.size) ?: error("usage: compose-target <compose file…> <service> <command…>")
  val command = args.drop(files.size + 1).ifEmpty { listOf("sh", "-c", "echo \$GREETING; id") }
  val config = DockerCloudConfiguration(dockerHost)
  val runtime = RemoteDockerRuntime.create(config, null)
  val project = "issue20-compose-target"
  println("docker compose version: " + runBlocking { DockerComposeVersionProvider.getDockerComposeVersion(config) })
  val uid = getServiceUID(runtime, files, emptyMap(), service, project)
  println("service $service runs as user $uid")
  changeOwnershipOfVolume(runtime, files, null, service, uid, project, "/data", project)
  val owner = DockerComposeServiceClient.getInstance(runtime).runServiceCmd().withConfigurationPath(files.map { it.toString() })
    .withServiceName(service).withProjectName(project).withRemove(true).withUser("root").withVolumes(listOf("$project:/data"))
    .withCommand("stat", "-c", "%u", "/data").execute()
  println("volume $project owned by " + CapturingProcessRunner(owner).runProcess().stdout.trim())
  val output = DockerComposeServiceClient.getInstance(runtime).runServiceCmd().withConfigurationPath(files.map { it.toString() })
    .withServiceName(service).withProjectName(project).withRemove(true).withCommand(*command.toTypedArray()).execute()
    .let { CapturingProcessRunner(it).runProcess() }
  print(output.stdout)
  System.err.print(output.stderr)
  println("exit code ${output.exitCode}")
  for (cleanUp in listOf(listOf("compose", "-p", project, "down"), listOf("volume", "rm", "-f", project))) {
    ProcessBuilder(listOf("docker") + cleanUp).also { it.environment()["DOCKER_HOST"] = dockerHost }.inheritIO().start().waitFor()
  }
}
