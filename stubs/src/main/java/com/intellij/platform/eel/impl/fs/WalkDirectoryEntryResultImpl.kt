// Stand-in for the IDE's environment access API walk result implementations (com.intellij.platform.eel.impl.fs.WalkDirectoryEntryResultImpl): only the members this project calls.
package com.intellij.platform.eel.impl.fs

import com.intellij.platform.eel.fs.EelFsError
import com.intellij.platform.eel.fs.WalkDirectoryEntry
import com.intellij.platform.eel.fs.WalkDirectoryEntryResult

object WalkDirectoryEntryResultImpl {
  data class Ok(override val value: WalkDirectoryEntry) : WalkDirectoryEntryResult.Ok
  data class Error(override val error: EelFsError) : WalkDirectoryEntryResult.Error
}
