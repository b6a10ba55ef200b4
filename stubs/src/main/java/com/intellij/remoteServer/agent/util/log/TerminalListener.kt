// Stand-in for the IDE's terminal listener of remote servers: only the members this project calls.
package com.intellij.remoteServer.agent.util.log

interface TerminalListener {
  /** Told the terminal's new size, in columns and rows. */
  fun interface TtyResizeHandler {
    fun onTtyResize(width: Int, height: Int)
  }
}
