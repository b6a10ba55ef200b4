// Stand-in for the IDE's environment access API walk entry (com.intellij.platform.eel.fs.WalkDirectoryEntry): only the members this project calls.
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.path.EelPath

interface WalkDirectoryEntry {
  val path: EelPath
}
