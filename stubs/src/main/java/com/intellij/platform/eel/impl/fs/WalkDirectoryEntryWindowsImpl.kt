// Stand-in for the IDE's environment access API Windows walk entry (com.intellij.platform.eel.impl.fs.WalkDirectoryEntryWindowsImpl): only the members this project calls.
package com.intellij.platform.eel.impl.fs

import com.intellij.platform.eel.fs.WalkDirectoryEntry
import com.intellij.platform.eel.path.EelPath
import java.time.ZonedDateTime

data class WalkDirectoryEntryWindowsImpl(
  override val path: EelPath,
  val type: Type,
  val attributes: Attributes?,
  val permissions: Permissions?,
  val creationTime: ZonedDateTime?,
  val lastModifiedTime: ZonedDateTime?,
  val lastAccessTime: ZonedDateTime?,
) : WalkDirectoryEntry {
  sealed interface Type
  data class Regular(val hash: Long?) : Type
  data object Directory : Type
  data class SymlinkAbsolute(val symlinkAbsolutePath: EelPath) : Type
  data class SymlinkRelative(val symlinkRelativePath: String) : Type
  data object Other : Type

  data class Attributes(val isReadOnly: Boolean, val isHidden: Boolean, val isArchive: Boolean, val isSystem: Boolean)

  data object Permissions
}
