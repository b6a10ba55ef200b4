/*
 * Runs a Docker image build through the builder's CLI as a suspend function over a coroutine
 * scope, streaming the process's output and errors into an optional terminal pipe. Two helper
 * coroutines, started in the caller's scope, forward terminal input and resize events to the
 * running process. Both are cancelled and joined once the process result arrives or the wait
 * fails. A non-zero exit code becomes an ApiTaskException; otherwise the builder maps the process
 * result to the build result.
 */
package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext

internal class DockerCliImageBuilderRunBuild<T>(
  private val builder: DockerCliImageBuilder<T>,
  private val buildPipe: DockerTerminalPipe.WithTty?,
) : suspend (CoroutineScope) -> T {

  override suspend fun invoke(scope: CoroutineScope): T {
    val cli = builder.cli
    val args = builder.args
    // Hint suppression and BuildKit enabling are always added to the builder's own environment.
    val envs = builder.envs +
               DockerCli.DISABLE_CLI_HINTS_ENV +
               DockerCli.ENABLE_BUILDKIT_ENV
    val workingDirectory = builder.workingDirectory
    // Without a pipe, the pseudo-terminal falls back to 100 columns by 40 rows.
    val ptyOptions = Cli.PtyOptions(
      columns = buildPipe?.terminalColumns ?: 100,
      rows = buildPipe?.terminalRows ?: 40,
    )

    // The cursor is hidden before the process is started and writes any output.
    buildPipe?.setShowCursor(false)
    val process = cli.execAsyncWithResult(
      args = args,
      envs = envs,
      handleError = { buildPipe?.printError(it) },
      handleOutput = { buildPipe?.print(it) },
      workDirectory = workingDirectory,
      pty = ptyOptions,
    )
    val transferInputJob: Deferred<Unit> =
      scope.async(block = DockerCliImageBuilderTransferTerminalInput(buildPipe, process))
    val listenTerminalResizingJob: Deferred<Unit> =
      scope.async(block = DockerCliImageBuilderListenTerminalResizing(buildPipe, process))
    val result = withContext(Dispatchers.IO) {
      // The helper jobs are stopped once the process has finished, whether it succeeded or failed.
      val result: ProcessResult
      try {
        result = process.await()
      } catch (e: Throwable) {
        transferInputJob.cancelAndJoin()
        listenTerminalResizingJob.cancelAndJoin()
        throw e
      }
      transferInputJob.cancelAndJoin()
      listenTerminalResizingJob.cancelAndJoin()
      result
    }

    // Only exit code zero counts as success, and the failing code is passed into the error
    // message.
    if (result.exitCode != 0)
      throw ApiTaskException(DockerAgentBundle.message("DockerCliImageBuilder.image.build.failed.message", result.exitCode))

    return builder.mapToBuildResult(result)
  }
}
