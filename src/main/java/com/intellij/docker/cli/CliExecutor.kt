package com.intellij.docker.cli

import com.intellij.docker.agent.cli.LocalCli
import com.intellij.execution.configurations.GeneralCommandLine
import java.nio.file.Path

/**
 * A command-line tool whose command lines [processCreator] starts: on this machine by default, or
 * where a connection configurator runs them (over SSH). [subCommand] leads the arguments of every
 * call (`docker compose …`).
 */
open class CliExecutor(
  exePath: String,
  private val subCommand: List<String> = emptyList(),
  additionalEnvs: Map<String, String> = emptyMap(),
  private val processCreator: suspend (GeneralCommandLine) -> Process = { it.createProcess() },
) : LocalCli(exePath, additionalEnvs) {

  // The executable comes first, then the sub-command, then this call's arguments, as in `docker
  // compose up -d`; only envs given here go into the command line.
  override suspend fun start(args: List<String>, envs: Map<String, String>, workDirectory: String?, inputFile: Path?): Process =
    processCreator(GeneralCommandLine(listOf(exePath) + subCommand + args)
                     .withEnvironment(envs).withWorkDirectory(workDirectory).withInput(inputFile?.toFile()))

  /** A command line that a process creator starts as it is, where the tool runs. */
  class DirectRun(command: List<String>) : GeneralCommandLine(command)
}
