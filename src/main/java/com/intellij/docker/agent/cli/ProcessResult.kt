package com.intellij.docker.agent.cli

/**
 * The exit code and the output lines of a finished process, stdout and stderr kept apart.
 */
data class ProcessResult(val exitCode: Int, val stdOut: List<String>, val stdErr: List<String>)

/**
 * Throws [Cli.ExitCodeException] when the process exited with a non-zero code.
 */
fun throwExceptionOnError(result: ProcessResult) {
  /**
   * The whole result travels with the exception, so a caller can still read the stderr lines.
   */
  if (result.exitCode != 0) throw Cli.ExitCodeException(result.exitCode, result)
}
