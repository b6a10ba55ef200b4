package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlinx.coroutines.CoroutineScope
import org.slf4j.LoggerFactory

/** Sends what is typed in a terminal to the standard input of the process it runs (a build, a lifecycle command). */
internal class DockerCliImageBuilderTransferTerminalInput(
  private val pipe: DockerTerminalPipe.WithTty?,
  private val process: AsyncCliProcess<*>,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Without a pipe this returns at once. Otherwise it forwards input until the run step cancels
   * the job.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    pipe?.transferTerminalInputTo(process.outputStream)
  }
}

/**
 * Follows the size of the build's terminal. The build process runs on pipes, not on a
 * pseudo-terminal, so a new size is only logged: there is no terminal of the process to resize.
 */
internal class DockerCliImageBuilderListenTerminalResizing(
  private val pipe: DockerTerminalPipe.WithTty?,
  private val process: AsyncCliProcess<*>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Without a pipe nothing is listened to, and the job finishes at once.
    pipe?.listenTerminalResizing { size ->
      LoggerFactory.getLogger(DockerCliImageBuilder::class.java).debug("Build terminal of ${process.process.pid()} resized to $size")
    }
  }
}
