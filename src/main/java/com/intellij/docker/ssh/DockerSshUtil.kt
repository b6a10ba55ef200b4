package com.intellij.docker.ssh

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.util.PathUtil
import java.io.IOException

/**
 * A new builder on every call, made from the config's host, port, user name and key path.
 */
internal fun SshConfig.toConnectionBuilder(): ConnectionBuilder = ConnectionBuilder(host, port, username, keyPath)

/** Opens one SSH session that runs `true`; a refused key or an unreachable host fails with the ssh client's message. */
internal fun testConnection(sshConfig: SshConfig) {
  // `true` does nothing and exits 0, so the exit code reflects only the connection.
  val process = sshConfig.toConnectionBuilder().execBuilder("true").execute()
  // Stdin is closed at once, so the remote command is never left waiting for input.
  process.outputStream.close()
  // Stderr is read to its end before waitFor, so the message is at hand when the exit code is
  // non-zero.
  val error = process.errorStream.bufferedReader().readText().trim()
  if (process.waitFor() != 0) {
    throw IOException(DockerBundle.message("DockerSshConnectionConfigurator.connection.failed", sshConfig.presentableShortName, error))
  }
}

/**
 * Starts the command line on the SSH host, in its working folder and with its environment when it
 * has them (a POSIX shell runs it there).
 */
internal fun startProcess(sshConfig: SshConfig, commandLine: GeneralCommandLine): Process {
  val command = buildString {
    // `&&` keeps the command from running anywhere else when the cd fails.
    commandLine.workDirectory?.let { append("cd ").append(shellQuote(it.path)).append(" && ") }
    if (commandLine.environment.isNotEmpty()) {
      // `env` sets the variables for this command only.
      append("env ")
      commandLine.environment.forEach { (name, value) -> append(shellQuote("$name=$value")).append(' ') }
    }
    // Each word is quoted on its own, so arguments with spaces stay whole.
    append(commandLine.getCommandLineList().joinToString(" ", transform = ::shellQuote))
  }
  return sshConfig.toConnectionBuilder().execBuilder(command).execute()
}

/**
 * Words of plain characters stay as they are. Others are single-quoted, with inner quotes written
 * as '\'': "a b" becomes 'a b', it's becomes 'it'\''s', and an empty word becomes ''.
 */
private fun shellQuote(word: String): String =
  if (word.isNotEmpty() && word.all { it.isLetterOrDigit() || it in "-_./=:@%+," }) word else "'" + word.replace("'", "'\\''") + "'"

/** A registry credential helper (`docker-credential-…`), which docker runs for a login. */
internal fun isDockerAuth(commandLine: GeneralCommandLine): Boolean =
  PathUtil.getFileName(commandLine.exePath).startsWith("docker-credential-")

/** The docker CLI of the server: each of its command lines runs as the SSH connection runs them. */
internal fun createSshDockerCli(config: DockerCloudConfiguration): DockerCli {
  // A new configurator, used only to reach its process creator.
  val processCreator = DockerSshConnectionConfigurator().cliProcessCreator
  // Without a configured path the executable is plain "docker", which cliProcessCreator runs
  // locally over the forwarded socket.
  return object : CliExecutor(config.dockerExePath ?: "docker", processCreator = { processCreator(config, it) }), DockerCli {}
}

/** `docker compose` of the server, run as the SSH connection runs docker's command lines. */
internal fun createSshDockerComposeCli(config: DockerCloudConfiguration): CliExecutor {
  val processCreator = DockerSshConnectionConfigurator().cliProcessCreator
  // The same as createSshDockerCli, with "compose" as the first argument.
  return CliExecutor(config.dockerExePath ?: "docker", listOf("compose"), processCreator = { processCreator(config, it) })
}
