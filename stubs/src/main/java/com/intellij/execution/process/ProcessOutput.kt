// Stand-in for the IDE's ProcessOutput (com.intellij.execution.process.ProcessOutput): what a finished process wrote
// and its exit code; filled as the output comes when made empty.
package com.intellij.execution.process

import com.intellij.openapi.diagnostic.Logger

open class ProcessOutput(stdout: String = "", stderr: String = "", exitCode: Int = -1, val isTimeout: Boolean = false,
                         val isCancelled: Boolean = false) {
  private val out = StringBuilder(stdout)
  private val err = StringBuilder(stderr)
  private var code = exitCode

  val stdout: String get() = out.toString()
  val stderr: String get() = err.toString()
  val exitCode: Int get() = code

  open fun appendStdout(text: String?) { out.append(text.orEmpty()) }
  open fun appendStderr(text: String?) { err.append(text.orEmpty()) }
  open fun setExitCode(exitCode: Int) { code = exitCode }

  /** Whether the process ended with exit code 0 in time; if not, says so in [logger]. */
  fun checkSuccess(logger: Logger): Boolean {
    if (code == 0 && !isTimeout && !isCancelled) return true
    logger.info("Process failed: $this")
    return false
  }

  override fun toString() = "exit code $exitCode, stdout: $stdout, stderr: $stderr"
}
