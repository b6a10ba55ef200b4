// Stand-in for the IDE's environment access API opened file (com.intellij.platform.eel.fs.EelOpenedFile): only the members this project calls.
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.ReadResult
import com.intellij.platform.eel.path.EelPath
import java.nio.ByteBuffer

interface EelOpenedFile {
  val path: EelPath
  val isClosed: Boolean?

  suspend fun close(): EelResult<Unit, CloseError>
  suspend fun tell(): EelResult<Long, TellError>
  suspend fun seek(offset: Long, whence: SeekWhence): EelResult<Long, SeekError>
  suspend fun stat(): EelResult<EelFileInfo, EelFileSystemApi.StatError>

  enum class SeekWhence { START, CURRENT, END }

  interface CloseError : EelFsError
  interface TellError : EelFsError
  interface SeekError : EelFsError

  interface Reader : EelOpenedFile {
    suspend fun read(buf: ByteBuffer): EelResult<ReadResult, ReadError>
    suspend fun read(buf: ByteBuffer, offset: Long): EelResult<ReadResult, ReadError>

    interface ReadError : EelFsError
  }

  interface Writer : EelOpenedFile {
    suspend fun write(buf: ByteBuffer): EelResult<Int, WriteError>
    suspend fun write(buf: ByteBuffer, pos: Long): EelResult<Int, WriteError>
    suspend fun flush(): EelResult<Unit, FlushError>
    suspend fun truncate(size: Long): EelResult<Unit, TruncateError>

    interface WriteError : EelFsError
    interface FlushError : EelFsError
    interface TruncateError : EelFsError
  }

  interface ReaderWriter : Reader, Writer
}
