package com.intellij.docker.utils

import com.intellij.openapi.diagnostic.Logger
import kotlin.concurrent.thread

private val LOG = Logger.getInstance("#com.intellij.docker.utils.ProcessUtils")

/** Runs [action] on another thread once the process has ended; [name] names the process in the log. */
fun Process.asyncOnExit(name: String, action: () -> Unit) {
  // The action runs even when waiting failed; the failure is only logged first.
  onExit().whenComplete { _, error ->
    if (error != null) LOG.warn("Waiting for the end of '$name' failed", error)
    action()
  }
}

/** Logs, as a warning with its error output, a non-zero exit code of this process once it has ended. */
fun Process.logNonZeroExitCode(name: String, logger: Logger): Process {
  thread(isDaemon = true, name = "exit of $name") {
    // Reading stderr before waitFor drains the pipe, so a process that writes much error output
    // cannot stall on a full pipe.
    val stderr = runCatching { errorStream.bufferedReader().readText().trim() }.getOrDefault("")
    val exitCode = waitFor()
    if (exitCode != 0) logger.warn("'$name' exited with code $exitCode: $stderr")
  }
  return this
}
