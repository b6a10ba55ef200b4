package com.intellij.docker.compose.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.cli.CliExecutor
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine

/**
 * When a name is in both maps, the user's value wins because the right-hand map of + overrides the
 * left. Without parent passing, compose sees only the user's variables, not even PATH from this
 * process.
 */
object DockerComposeCliUtil {
  /** The variables compose sees: the user's on top of this process's environment when the parent's is passed. */
  @JvmStatic
  fun collectEnvironmentVariablesMap(data: EnvironmentVariablesData): Map<String, String> =
    (if (data.isPassParentEnvs) System.getenv() else emptyMap()) + data.envs
}

/** The docker CLI that runs the compose command lines of this server (its engine in `DOCKER_HOST`). */
fun DockerCloudConfiguration.createDockerComposeCli(): CliExecutor =
  CliExecutor(dockerExePath ?: "docker", additionalEnvs = mapOf("DOCKER_HOST" to apiUrl))

/** Runs a command line built for [createDockerComposeCli]'s executable, with its parameters and environment. */
suspend fun CliExecutor.execAsync(commandLine: GeneralCommandLine, handleError: (String) -> Unit, handleOutput: (String) -> Unit,
                                  handleTerminated: (Int) -> Unit): AsyncCliProcess<Unit> =
  execAsync(commandLine.parametersList, commandLine.environment, handleError, handleOutput, handleTerminated,
            commandLine.workDirectory?.path)
