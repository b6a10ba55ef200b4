/*
 * Runs `docker compose version --short` against the configured engine and waits for it to finish.
 * A nonzero exit throws with the command line and its trimmed stderr; otherwise the trimmed stdout
 * is the version.
 */
package com.intellij.docker.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.progress.ProgressIndicator

object DockerComposeCli {
  /** The version of `docker compose` for the server's engine, e.g. `2.26.1`. */
  @JvmStatic
  @Throws(ExecutionException::class)
  fun getVersion(config: DockerCloudConfiguration, indicator: ProgressIndicator?): String {
    // Uses "docker" from the PATH when no executable is set; `DOCKER_HOST` points the CLI at the
    // server's API URL.
    val commandLine = GeneralCommandLine(config.dockerExePath ?: "docker", "compose", "version", "--short")
      .withEnvironment(mapOf("DOCKER_HOST" to config.apiUrl))
    val output = CapturingProcessRunner(ProcessHandler(commandLine.createProcess())).runProcess()
    if (output.exitCode != 0) throw ExecutionException("${commandLine.commandLineString}: ${output.stderr.trim()}")
    return output.stdout.trim()
  }
}
