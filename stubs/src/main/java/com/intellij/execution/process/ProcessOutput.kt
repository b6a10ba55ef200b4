// Stand-in for the IDE's ProcessOutput (com.intellij.execution.process.ProcessOutput): what a finished process wrote
// and its exit code.
package com.intellij.execution.process

class ProcessOutput(val stdout: String, val stderr: String, val exitCode: Int, val isTimeout: Boolean, val isCancelled: Boolean) {
  override fun toString() = "exit code $exitCode, stdout: $stdout, stderr: $stderr"
}
