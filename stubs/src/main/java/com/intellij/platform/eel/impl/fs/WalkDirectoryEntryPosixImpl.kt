// Stand-in for the IDE's environment access API POSIX walk entry (com.intellij.platform.eel.impl.fs.WalkDirectoryEntryPosixImpl): only the members this project calls.
package com.intellij.platform.eel.impl.fs

import com.intellij.platform.eel.fs.WalkDirectoryEntry
import com.intellij.platform.eel.path.EelPath
import java.nio.file.attribute.PosixFilePermission
import java.time.ZonedDateTime

data class WalkDirectoryEntryPosixImpl(
  override val path: EelPath,
  val type: Type,
  val permissions: Permissions?,
  val attributes: Attributes,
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

  data class Permissions(val owner: Int, val group: Int, val permissionsMask: Int, val permissions: Set<PosixFilePermission>)

  data object Attributes
}
