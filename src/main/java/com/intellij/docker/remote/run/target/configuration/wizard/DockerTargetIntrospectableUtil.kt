/*
 * Runs a command inside an introspection container and turns its result into a `ProcessOutput`,
 * with small helpers for line breaks and colored terminal messages. The command goes to the
 * agent's exec without a pty; separate consumers gather stdout and stderr, and the exit code then
 * completes the output. Failures are logged and shown as a warning before the future fails.
 */
@file:JvmName("DockerTargetIntrospectableUtil")

package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.execution.process.ProcessOutput
import com.intellij.ide.IdeCoreBundle
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.NlsSafe
import java.util.concurrent.CompletableFuture
import org.jetbrains.annotations.Nls

private const val CR = '\r'
private const val LF = '\n'
private const val CRLF = "\r\n"

/**
 * The joined string is only echoed to the terminal; the exec itself receives the arguments as an
 * array.
 */
fun RemoteDockerApplicationRuntime.execInContainer(command: List<String>, ttySink: TtySink): CompletableFuture<ProcessOutput> {
  val script = command.joinToString(" ")
  val stdoutConsumer = OutputConsumer(ttySink)
  val stderrConsumer = OutputConsumer(ttySink)
  ttySink.info("#$script")
  return agentContainer.execCommand(
    command = *command.toTypedArray(),
    withPty = false,
    onOutput = stdoutConsumer,
    onError = stderrConsumer
  )
    .whenComplete { _, e ->
      if (e != null) {
        logger<RemoteDockerApplicationRuntime>().debug("Docker exec command failed", e)
        ttySink.warn(DockerBundle.message("DockerTargetIntrospectable.failed.to.execute.command.in.running.container", e.localizedMessage))
      }
    }
    .thenApply { exitCode ->
      ttySink.info(IdeCoreBundle.message("finished.with.exit.code.text.message", exitCode))
      // Both consumers have finished by the time the exit code arrives, so their collected output
      // is read here.
      ProcessOutput(stdoutConsumer.output, stderrConsumer.output, exitCode, false, false)
    }
}

/**
 * Turns every bare `\n` line break into `\r\n`; line breaks that are already `\r\n` are kept as they are.
 */
@NlsSafe
internal fun normalizeNewLines(s: String): String {
  val builder = StringBuilder()
  var curIndex = 0
  while (curIndex < s.length) {
    val nextLFIndex = s.indexOf(LF, curIndex)
    // With no further `\n`, the rest is copied unchanged; an empty input yields an empty string.
    if (nextLFIndex == -1) {
      builder.append(s.substring(curIndex))
      break
    }
    // The `> 0` guard avoids reading index -1 when the string starts with `\n`; `"a\nb\r\nc"`
    // becomes `"a\r\nb\r\nc"`.
    if (nextLFIndex > 0 && s[nextLFIndex - 1] == CR) {
      builder.append(s.substring(curIndex, nextLFIndex + 1))
      curIndex = nextLFIndex + 1
    }
    else {
      builder.append(s.substring(curIndex, nextLFIndex))
      builder.append(CRLF)
      curIndex = nextLFIndex + 1
    }
  }
  return builder.toString()
}

/**
 * Info lines are printed in blue and warnings in orange, on the same sink as command output.
 */
fun TtySink.info(@Nls message: String) {
  coloredTtyPrintln(message, TtySink.Colors.BLUE)
}

fun TtySink.warn(@Nls message: String) {
  coloredTtyPrintln(message, TtySink.Colors.ORANGE)
}
