// Stand-in for the IDE's environment access API walk result (com.intellij.platform.eel.fs.WalkDirectoryEntryResult): only the members this project calls.
package com.intellij.platform.eel.fs

sealed interface WalkDirectoryEntryResult {
  interface Ok : WalkDirectoryEntryResult {
    val value: WalkDirectoryEntry
  }

  interface Error : WalkDirectoryEntryResult {
    val error: EelFsError
  }
}
