package com.intellij.docker.agent.cli

/** A finished process: its exit code and its output lines. */
data class ProcessResult(val exitCode: Int, val stdOut: List<String>, val stdErr: List<String>)

/** Throws when the process exited with a non-zero code. */
fun throwExceptionOnError(result: ProcessResult) {
  if (result.exitCode != 0) {
    throw RuntimeException("Exit code: ${result.exitCode}, Error: ${(result.stdErr.filter { it.isNotBlank() }.ifEmpty { result.stdOut }).joinToString("\n")}")
  }
}
