// Stand-in for the IDE's environment access API file system (com.intellij.platform.eel.fs.EelFileSystemApi): only the members this project calls.
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.path.EelPath
import java.io.IOException

interface EelFileSystemApi {
  suspend fun createTemporaryFile(options: CreateTemporaryEntryOptions): EelResult<EelPath, IOException>

  suspend fun createTemporaryDirectory(options: CreateTemporaryEntryOptions): EelResult<EelPath, IOException>

  enum class SymlinkPolicy { DO_NOT_RESOLVE, JUST_RESOLVE, RESOLVE_AND_FOLLOW }

  /** A walk below [path], [maxDepth] levels deep (-1: no limit). */
  class WalkDirectoryOptions(
    val path: EelPath,
    val maxDepth: Int = -1,
    val fileContentsHash: Boolean = false,
    val readMetadata: Boolean = false,
  )

  enum class FileWriterCreationMode { ALLOW_CREATE, ONLY_CREATE, ONLY_OPEN_EXISTING }

  class WriteOptions(
    val path: EelPath,
    val append: Boolean = false,
    val truncateExisting: Boolean = false,
    val creationMode: FileWriterCreationMode = FileWriterCreationMode.ALLOW_CREATE,
  )

  interface StatError : EelFsError
  interface ListDirectoryError : EelFsError
  interface FileWriterError : EelFsError
}
