// Stand-in for the IDE's SynchronizedProcessOutput (com.intellij.execution.process): a ProcessOutput that several
// threads fill.
package com.intellij.execution.process

class SynchronizedProcessOutput : ProcessOutput() {
  @Synchronized override fun appendStdout(text: String?) = super.appendStdout(text)
  @Synchronized override fun appendStderr(text: String?) = super.appendStderr(text)
  @Synchronized override fun setExitCode(exitCode: Int) = super.setExitCode(exitCode)
}
