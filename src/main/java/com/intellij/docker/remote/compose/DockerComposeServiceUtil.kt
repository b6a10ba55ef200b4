/*
 * Runs one-off containers of a Compose service, either to read the service user's numeric ID or to
 * chown a named volume. Both calls build a run command from the compose files, environment,
 * service and project name, ask for the container to be removed, and block while capturing the
 * output. The ID lookup never fails on bad output and falls back to root's ID "0". The chown runs
 * as root and throws ExecutionException if the run fails.
 */
package com.intellij.docker.remote.compose

import com.intellij.docker.agent.compose.beans.RestartPolicy
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.run.common.VolumesBuilder
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.diagnostic.Logger
import java.io.IOException
import java.nio.file.Path

private val LOG = Logger.getInstance("#com.intellij.docker.remote.compose.DockerComposeServices")
private const val ROOT_USER = "root"
/**
 * Returned by the UID lookup whenever the command fails or its output is not a number.
 */
const val ROOT_USER_ID: String = "0"

@Throws(ExecutionException::class, IOException::class)
fun getServiceUID(
  dockerRuntime: RemoteDockerRuntime,
  composeFilePaths: List<Path>,
  envs: Map<String, String>,
  serviceName: String,
  projectName: String?,
): String {
  val serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime)
  // Runs "id -u" in a throwaway container of the service, so the ID is that of the service's
  // configured user.
  val output = serviceClient.runServiceCmd()
    .withConfigurationPath(composeFilePaths.map { it.toString() })
    .withEnvs(envs)
    .withRemove(true)
    .withServiceName(serviceName)
    .withProjectName(projectName)
    .withCommand("id", "-u")
    .let { CapturingProcessRunner(it.execute()).runProcess() }
  return extractServiceUID(output)
}

private fun extractServiceUID(processOutput: ProcessOutput): String {
  // A failed run yields root's ID instead of an exception.
  if (processOutput.checkSuccess(LOG).not()) return ROOT_USER_ID
  // Only the last line of the trimmed stdout counts, so lines printed before the ID are skipped.
  // For example, "Creating...\n1000\n" gives "1000".
  return processOutput.stdout.trim()
    .lineSequence()
    .lastOrNull()
    ?.trim()
    .also {
      if (it == null) {
        // getServiceUID is a best-effort way to check the effective user ID of the user inside of the container.
        // If the value is an empty string, then we want to catch this error, report it to logs and then exit gracefully.
        LOG.debug("Docker Compose stdout of the command to get effective user ID is empty")
        return ROOT_USER_ID
      }
    }!!.let {
      // Any last line that is not a Long yields "0", including an empty stdout. For example,
      // "1000" is returned as is, but "uid=1000" gives "0".
      if (it.isLong()) {
        return it
      }
      else {
        // We want to catch this error, report it to logs and then exit gracefully.
        LOG.debug("The last line of Docker Compose stdout does not contain effective user ID: $it")
        return ROOT_USER_ID
      }
    }
}

private fun String.isLong(): Boolean = this.toLongOrNull() != null

@Throws(ExecutionException::class, IOException::class)
fun changeOwnershipOfVolume(
  dockerRuntime: RemoteDockerRuntime,
  composeFilePaths: List<Path>,
  envs: Map<String, String>?,
  serviceName: String,
  user: String,
  volumeName: String,
  containerPath: String,
  projectName: String?,
) {
  // Mounts the named volume at containerPath, so the chown acts on the volume's contents.
  val volumesBinds = VolumesBuilder.builder()
  volumesBinds.addBoundVolume(containerPath, volumeName)
  val serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime)
  // Runs as root so chown can change files owned by any user, and uses no restart policy so the
  // one-shot container is not restarted after it exits.
  val serviceOutput = serviceClient.runServiceCmd()
    .withConfigurationPath(composeFilePaths.map { it.toString() })
    .withEnvs(envs)
    .withUser(ROOT_USER)
    .withRemove(true)
    .withServiceName(serviceName)
    .withProjectName(projectName)
    .withCommand("chown", "-R", user, containerPath)
    .withVolumes(volumesBinds.build())
    .withRestartPolicy(RestartPolicy.noRestart())
    .let { CapturingProcessRunner(it.execute()).runProcess() }

  // Unlike the UID lookup, a failure here is raised to the caller.
  if (serviceOutput.checkSuccess(LOG).not()) {
    throw ExecutionException(DockerBundle.message("DockerCompose.failed.to.change.ownership.of.docker.volume"))
  }
}
