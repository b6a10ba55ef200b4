/*
 * Runs a suspend block while showing a progress line. It prints the info text, runs the block,
 * erases that line, and reprints the info followed by a colored Done or Error status. It then
 * returns the result or rethrows the failure. The IfPossible variant looks up the messages printer
 * in the coroutine context and runs the block plainly when there is none or it is not a WithTty.
 * pty exposes the last reported terminal size as Cli.PtyOptions.
 */
@file:JvmName("DockerTerminalPipeKt")

package com.intellij.docker.agent.terminal.pipe

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.progress.ttyClearPreviousLine
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter.Companion.getMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import kotlin.coroutines.coroutineContext

/**
 * This gives 0 x 0 until the pipe has received a resize.
 */
val DockerTerminalPipe.pty: Cli.PtyOptions
  get() = Cli.PtyOptions(terminalColumns, terminalRows)

@ApiStatus.Internal
suspend fun <T> executeWithTtyInfoIfPossible(
  @Nls info: String,
  @Nls onDone: String = DockerAgentBundle.message("Done.status"),
  @Nls onError: String = DockerAgentBundle.message("Error.status"),
  block: suspend () -> T,
): T? {
  val messagesPrinter = coroutineContext.getMessagesPrinter()
  val pipe = messagesPrinter?.asPipe()
  if (pipe != null) {
    return pipe.executeWithTtyInfo<T>(info, onDone, onError, block)
  }
  return block.invoke()
}

@ApiStatus.Experimental
suspend fun <T> DockerTerminalPipe.WithTty.executeWithTtyInfo(
  @Nls info: String,
  @Nls onDone: String = DockerAgentBundle.message("Done.status"),
  @Nls onError: String = DockerAgentBundle.message("Error.status"),
  block: suspend () -> T,
): T? {
  val pipe = this
  pipe.printInfo(info)
  // runCatching catches every Throwable, including CancellationException, so a cancelled block
  // also shows the error status.
  val runCatching = runCatching { block() }
  when {
    runCatching.isSuccess -> pipe.printStatus(info, TtySink.Colors.GREEN.applyTo(onDone))
    runCatching.exceptionOrNull() != null -> pipe.printStatus(info, TtySink.Colors.RED.applyTo(onError))
  }
  // The original exception is rethrown only after the status line has been printed.
  return runCatching.getOrThrow()
}

private fun DockerTerminalPipe.WithTty.printStatus(info: @Nls String, status: String) {
  // This erases the line just above the cursor, which is the info line only when the block printed
  // nothing in between.
  ttyClearPreviousLine(asTtySink())
  printInfo("$info $status")
}
