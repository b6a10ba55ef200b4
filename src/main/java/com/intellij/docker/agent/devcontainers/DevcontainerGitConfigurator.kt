/*
 * Configures git inside a built devcontainer: copies an allowed subset of the build strategy's git
 * config into the user's global config, then, for git-sourced builds with a user, gives that user
 * the repository's git directory and marks it safe. The companion's create finds the git binary
 * with `which git` and returns null when none is found, so every configurator has a git command.
 * Each git call goes through execGitCommand, which reports non-zero exits to the optional pipe and
 * returns null instead of throwing. setupGit is the single public step and runs config before
 * permissions.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.remote.execCommandAsRoot
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import kotlinx.coroutines.future.await
import org.slf4j.LoggerFactory
import kotlin.coroutines.coroutineContext

class DevcontainerGitConfigurator(
  val container: Devcontainer,
  val strategy: DevcontainerBuildStrategy,
  val sources: String,
  val gitCommand: String,
  val user: String?,
  val pipe: DockerTerminalPipe.WithTty?,
) {
  companion object {
    private val logger = LoggerFactory.getLogger(DevcontainerGitConfigurator::class.java)
    /**
     * Keys matched exactly, plus "section.*" entries matching any key in that section.
     */
    private val portableOptions = setOf(
      "user.email", // single valued options
      "user.name",
      "pull.rebase",
      "alias.*", // multiple options support
    )

    suspend fun create(container: Devcontainer, strategy: DevcontainerBuildStrategy, sources: String, user: String?): DevcontainerGitConfigurator? {
      val pipe = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.let { it.asPipe() }
      val command = extractGitCommand(container) ?: return null
      return DevcontainerGitConfigurator(container, strategy, sources, command, user, pipe)
    }

    private suspend fun extractGitCommand(container: Devcontainer): String? {
      val agentContainer = container.agentContainer
      // A null output means no git path is available, so no configurator is created.
      val output = agentContainer.captureExecOutput(arrayOf("which", "git"), false).await() ?: return null
      val name = String(output).trim()
      // Accepts a path such as "/usr/bin/git"; output without "git" is treated as no git.
      return if (name.contains("git")) name else null
    }
  }

  suspend fun setupGit() {
    val portableGitConfigOptions = strategy.gitConfig.filter { it.key.isPortable() }
    // Skips the status message when no allowed keys remain.
    if (portableGitConfigOptions.isNotEmpty()) {
      setupConfig(portableGitConfigOptions)
    }
    setupGitPermissions()
  }

  // "alias.co" also matches the "alias.*" wildcard entry
  private fun String.isPortable(): Boolean = this in portableOptions || replaceAfter(".", "*") in portableOptions

  private suspend fun setupConfig(options: Map<String, String>) {
    pipe?.printInfo(DockerAgentBundle.message("devcontainer.git.updater.setting.global.git.config"))
    for ((key, value) in options) {
      // Run as the target user so values land in that user's global config; a failed key is
      // reported and the loop continues.
      val result = execGitCommand(arrayOf("config", "--global", key, value), user)
      if (result != null) {
        pipe?.println(DockerAgentBundle.message("devcontainer.git.updater.set.global.git.config.0.1", key, value))
      }
    }
  }

  private suspend fun setupGitPermissions() {
    // Permission changes apply only to builds whose sources come from git and that name a user.
    if (user == null || strategy !is BuildDevcontainerWithSourcesFromGit) return
    val gitDir = findGitRoot() ?: return

    // chown and chgrp throw on failure, so safe.directory is not added unless both succeed.
    container.agentContainer
      .execCommandAsRoot("chown", "-R", user, gitDir)
      .awaitAndThrowExceptionOnError()

    container.agentContainer
      .execCommandAsRoot("chgrp", "-R", user, gitDir)
      .awaitAndThrowExceptionOnError()

    // safe.directory needs the work tree, e.g. "/src/repo/.git" becomes "/src/repo".
    execGitCommand(arrayOf("config", "--global", "--add", "safe.directory", gitDir.removeSuffix("/.git")), user)
    logger.info("Updated permissions for $gitDir directory")
  }

  private suspend fun findGitRoot(): String? {
    // Runs without a user, and "safe.directory=*" lets rev-parse succeed even though the
    // repository may be owned by someone else.
    val result = execGitCommand(arrayOf("-c", "safe.directory=*", "-C", sources, "rev-parse", "--absolute-git-dir")) ?: return null
    return result.stdOut?.joinToString("")?.trim() ?: return null
  }

  private suspend fun execGitCommand(args: Array<String>, user: String? = null): ProcessResult? {
    val agentContainer = container.agentContainer
    val command = arrayOf(gitCommand, *args)
    val result = agentContainer.execCommand(*command, user = user).await()
    // A non-zero exit prints the command's stdout and stderr, then yields null.
    if (result.exitCode != 0) {
      pipe?.printError(DockerAgentBundle.message(
        "devcontainer.git.updater.failed.to.execute.0.1.2",
        gitCommand,
        result.stdOut.joinToString(),
        result.stdErr.joinToString()
      ))
      return null
    }
    return result
  }
}
