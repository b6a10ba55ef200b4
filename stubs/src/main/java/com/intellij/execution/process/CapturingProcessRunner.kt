// Stand-in for the IDE's CapturingProcessRunner (com.intellij.execution.process): waits for a started process and
// collects its output.
package com.intellij.execution.process

import kotlin.concurrent.thread

class CapturingProcessRunner(private val handler: ProcessHandler) {
  fun runProcess(): ProcessOutput {
    val process = handler.process
    val output = SynchronizedProcessOutput()
    val err = thread { output.appendStderr(process.errorStream.bufferedReader().readText()) }
    output.appendStdout(process.inputStream.bufferedReader().readText())
    err.join()
    output.setExitCode(process.waitFor())
    return output
  }
}
