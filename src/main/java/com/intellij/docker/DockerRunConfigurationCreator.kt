package com.intellij.docker

import com.intellij.docker.agent.cli.LocalDockerCliFacade
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.execution.Executor
import com.intellij.openapi.project.Project

/**
 * Runs the docker commands of the project's run markers with an executor: `docker compose` with the
 * command line's parameters, its output handed on line by line.
 */
class DockerRunConfigurationCreator(val project: Project, val executor: Executor) {
  /** Runs the command line and returns its exit code. */
  suspend fun runCompose(commandLine: CommandLineData, output: (String) -> Unit): Int {
    // The command line's environment is given to the docker CLI.
    val cli = LocalDockerCliFacade(envs = commandLine.environment).docker()
    // Stdout and stderr go to the same callback, interleaved as they arrive. The trailing lambda
    // makes the exit code the result.
    val process = cli.execAsync(listOf("compose") + commandLine.parameters, handleOutput = output, handleError = output,
                                workDirectory = commandLine.workDirectory) { exitCode -> exitCode }
    return process.await()
  }
}
