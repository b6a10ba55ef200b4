// Stand-in for the IDE's PtyBasedProcess (com.intellij.execution.process.PtyBasedProcess): a process that may run in
// a pseudo-terminal whose size can be set.
package com.intellij.execution.process

interface PtyBasedProcess {
  fun hasPty(): Boolean

  fun setWindowSize(columns: Int, rows: Int)
}
