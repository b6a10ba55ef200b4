/*
 * Runs one devcontainer lifecycle command as a suspend function over the caller's coroutine scope.
 * The injected executor turns the command into a Cli and its arguments. The process then starts
 * with stdout and stderr routed to the optional pipe, while a sibling coroutine forwards terminal
 * input until the result arrives. When pipe is null, output, errors and warnings are dropped.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.pty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Runs a single lifecycle script command, forwarding its output to the terminal pipe and warning on a non-zero exit code.
internal class DevcontainerExecuteLifecycleCommand(
  private val executor: suspend (DevcontainerProperties.LifecycleScript.Command) -> Pair<Cli, List<String>>,
  private val command: DevcontainerProperties.LifecycleScript.Command,
  private val pipe: DockerTerminalPipe.WithTty?,
  private val workingDirectory: String?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val (executor, arguments) = executor(command)

    // The pty comes from the pipe, so a null pipe also starts the process without a pty.
    val process = executor.execAsyncWithResult(
      args = arguments,
      handleError = { pipe?.printError(it) },
      handleOutput = { pipe?.print(it) },
      workDirectory = workingDirectory,
      pty = pipe?.pty
    )

    // Launched in the caller's scope so it runs alongside the await below.
    val transferInput = scope.async(block = DevcontainerExecuteTransferTerminalInput(pipe, process))
    try {
      val result = process.await()
      val exitCode = result.exitCode
      // Parts are joined with single spaces for the warning and log only; e.g. [npm, install]
      // prints as npm install.
      val printCommand = command.command.joinToString(" ")

      if (exitCode != 0) {
        pipe?.printWarning(DockerAgentBundle.message("LifecycleScript.command.failed", printCommand, exitCode))
      }

      DevcontainerFromModelBuilder.logger.info("Launch lifecycle script command: $printCommand, name: ${command.name ?: "unknown"}, shell: ${command.useShell}, exit code: $exitCode")
    } finally {
      // Runs even when await throws, so input forwarding never outlives the command.
      transferInput.cancel()
    }
  }
}

/** Sends what is typed in the terminal to the lifecycle command's standard input while it runs. */
internal typealias DevcontainerExecuteTransferTerminalInput =
  com.intellij.docker.agent.cli.model.DockerCliImageBuilderTransferTerminalInput
