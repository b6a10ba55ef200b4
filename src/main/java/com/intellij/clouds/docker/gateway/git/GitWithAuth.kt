/*
 * Runs a git command on the IO dispatcher, passing the receiver's askPassEnvs into the process
 * environment, and suspends until the process result arrives.
 */
package com.intellij.clouds.docker.gateway.git

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.auth.SshGuiAuthService
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.utils.tryFindExePath
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SshGuiAuthService.execGit(args: Array<out String>, workingDir: File?): ProcessResult {
  return withContext(Dispatchers.IO) {
    val gitExePath = tryFindExePath("git", false) { CliExecutor(it) }
    val executor = CliExecutor(gitExePath)
    // The git path found just above builds the executor; workDirectory stays null when no working
    // directory is given.
    executor.execAsyncWithResult(
      args.asList(),
      this@execGit.askPassEnvs,
      workDirectory = workingDir?.path
    ).await()
  }
}
