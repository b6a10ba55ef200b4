/*
 * Runs each process of a compose target as a one-off `docker compose run` of the request's
 * service. createProcess mounts the upload roots from their absolute local paths and mounts each
 * download root from its own named volume. It also publishes the target ports and passes the
 * working directory, environment and extra CLI run options. download starts another throwaway
 * container of the same service on that named volume and unpacks the tar it writes to stdout into
 * the local root. shutdown removes the named volumes, so any download has to happen before it.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.compose.cli.DockerComposeCliCmd
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.remote.run.common.VolumesBuilder
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

/**
 * A prepared compose target: each process is a one-off container of the request's service (`docker compose run`), with
 * the upload roots bind-mounted, the download roots on named volumes, and the target ports published.
 */
class DockerComposeEnvironment(
  override val request: DockerComposeEnvironmentRequest,
  val project: Project?,
  override val uploadVolumes: Map<UploadRoot, DockerComposeBindVolume>,
  override val downloadVolumes: Map<DownloadRoot, DockerComposeDownloadVolume>,
  override val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding>,
  override val targetPortBindings: Map<TargetPortBinding, ResolvedPortBinding>,
  private val dockerComposeCliCmd: DockerComposeCliCmd?,
) : TargetEnvironment(request) {

  /**
   * Read from the request on each access rather than stored.
   */
  override val targetPlatform: TargetPlatform get() = request.getTargetPlatform()

  /** A folder of this machine mounted at [targetRoot]: what is uploaded is there at once. */
  class DockerComposeBindVolume(override val localRoot: Path, override val targetRoot: String) : UploadableVolume {
    // Nothing to copy: createProcess bind-mounts localRoot at targetRoot, so the container reads
    // the local files directly.
    override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {}
  }

  /** A named volume mounted at [targetRoot]; download copies its files at [relativePath] into [localRoot]. */
  class DockerComposeDownloadVolume(
    private val request: DockerComposeEnvironmentRequest,
    override val localRoot: Path,
    override val targetRoot: String,
  ) : DownloadableVolume {
    /**
     * The random suffix keeps volumes of different environments apart. createProcess mounts this
     * same name, so files the process writes under targetRoot land in this volume. download reads
     * them from it, and shutdown removes it.
     */
    val volumeName: String = "docker-compose-target-" + UUID.randomUUID()

    /**
     * A typical case: with targetRoot "/data" and relativePath "out/a.txt", tar emits the entry
     * "out/a.txt", which is written to localRoot/out/a.txt.
     */
    override fun download(relativePath: String, progressIndicator: ProgressIndicator?) {
      // Mounts the same named volume into a new container of the service. tar archives to stdout,
      // and an empty relativePath archives the whole root as ".".
      val process = request.runCmd()
        .withVolumes(VolumesBuilder.builder().addBoundVolume(targetRoot, volumeName).build())
        .withCommand("tar", "-C", targetRoot, "-cf", "-", relativePath.ifEmpty { "." })
        .execute().process
      // The archive is read while the container still runs, so its stdout pipe is drained before
      // waitFor below.
      TarArchiveInputStream(process.inputStream).use { tar ->
        generateSequence { tar.nextEntry }.forEach { entry ->
          val file = localRoot.resolve(entry.name).normalize()
          // An entry such as "../x" normalizes outside localRoot. The download stops there, and
          // entries already written stay on disk.
          if (!file.startsWith(localRoot.normalize())) throw ExecutionException("Bad path in the volume: ${entry.name}")
          // Parent folders are made first because tar may list a file before any entry for its
          // folder. Files.copy reads only the current entry's bytes from the tar stream and
          // overwrites an existing local file.
          if (entry.isDirectory) Files.createDirectories(file)
          else Files.createDirectories(file.parent).also { Files.copy(tar, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING) }
        }
      }
      // Checked only after the archive is consumed. A nonzero exit, for instance when relativePath
      // does not exist in the volume, fails with the container's stderr text.
      if (process.waitFor() != 0) throw ExecutionException(process.errorStream.bufferedReader().readText())
    }
  }

  /**
   * Builds a `docker compose run` of the request's service. The options follow this order:
   * volumes, service ports, published ports, working directory, environment, extra CLI options,
   * then the command itself.
   */
  override fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator?): Process {
    val volumes = VolumesBuilder.builder()
    // The absolute form keeps the source a host path, so Docker does not read it as a volume name.
    uploadVolumes.values.forEach { volumes.addBoundVolume(it.targetRoot, it.localRoot.toAbsolutePath().toString()) }
    // The same volumeName that download and shutdown use, so the process writes into the volume
    // that is later read and removed.
    downloadVolumes.values.forEach { volumes.addBoundVolume(it.targetRoot, it.volumeName) }
    val options = mutableListOf<String>()
    // `run` leaves out the ports declared for the service in the compose files, and
    // --service-ports publishes them as well.
    if (request.forceBindServicePorts) options += "--service-ports"
    // One -p per target binding, over TCP, with the local port on the host side and the target
    // port on the container side. A binding with no host IP is published on 0.0.0.0.
    targetPortBindings.values.forEach {
      options += listOf("-p", DockerComposePort(null, it.localEndpoint.port, it.targetEndpoint.port, DockerComposePort.Protocol.TCP)
        .withFixedHostAddress().stringValue)
    }
    // -w only when the command line names a working directory; otherwise the service's own default
    // applies.
    commandLine.workingDirectory?.let { options += listOf("-w", it) }
    // Each variable becomes one "-e NAME=value" argument pair, so values need no shell quoting.
    commandLine.environmentVariables.forEach { (name, value) -> options += listOf("-e", "$name=$value") }
    // Extra run options from the CLI command come last among the options; a null command adds
    // none.
    options += dockerComposeCliCmd?.runOptions.orEmpty()
    // The started process is returned as is; the caller owns its streams and its lifetime.
    return request.runCmd()
      .withVolumes(volumes.build())
      .withOptions(options)
      .withCommand(*commandLine.collectCommandsSynchronously().toTypedArray())
      .execute().process
  }

  /** Removes the download volumes. */
  override fun shutdown() {
    // One `docker volume rm -f` per download volume. It runs the account's docker executable, or
    // "docker" from PATH when none is set.
    for (volume in downloadVolumes.values) {
      val account = request.dockerRuntime.account
      // DOCKER_HOST points the CLI at the account's API address, the same engine the runs used.
      val rm = GeneralCommandLine(account.dockerExePath ?: "docker", "volume", "rm", "-f", volume.volumeName)
        .withEnvironment(mapOf("DOCKER_HOST" to account.apiUrl))
      // Runs each removal to its end before starting the next one.
      CapturingProcessRunner(ProcessHandler(rm.createProcess())).runProcess()
    }
  }

  /**
   * For example, a Temporary path with no parent and the hint "build" resolves to "/tmp/build-"
   * plus a random UUID, and with no hint to "/tmp/tmp-" plus a UUID.
   */
  companion object {
    /** The path on the target: a given one, or a new folder under `/tmp` (or the parent asked for). */
    @JvmStatic
    fun resolve(path: TargetPath): String = when (path) {
      is TargetPath.Persistent -> path.absolutePath
      is TargetPath.Temporary -> (path.parentDirectory ?: "/tmp") + "/" + (path.hint ?: "tmp") + "-" + UUID.randomUUID()
    }
  }
}

/** A run of the request's service, removed when it ends. */
internal fun DockerComposeEnvironmentRequest.runCmd(): ComposeServiceRunCmd =
  ComposeServiceRunCmd(dockerRuntime)
    .withConfigurationPath(configurationFiles.filterNotNull())
    .withEnvs(DockerComposeCliUtil.collectEnvironmentVariablesMap(getConfiguration().envsData))
    .withServiceName(serviceName)
    .withProjectName(projectName)
    .withRemove(true)

/** A port published on all interfaces when it names no host address. */
internal fun DockerComposePort.withFixedHostAddress(): DockerComposePort =
  if (hostIp == null) copy(hostIp = "0.0.0.0") else this
