// Stand-in for the IDE's environment access API result implementations (com.intellij.platform.eel.impl.fs.EelFsResultImpl): only the members this project calls.
package com.intellij.platform.eel.impl.fs

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelOpenedFile
import com.intellij.platform.eel.path.EelPath

object EelFsResultImpl {
  data class Ok<out P>(override val value: P) : EelResult.Ok<P>
  data class Error<out E>(override val error: E) : EelResult.Error<E>

  /** Every kind of file-system error below may answer any of the calls. */
  interface AnyError : EelFileSystemApi.StatError, EelFileSystemApi.ListDirectoryError, EelFileSystemApi.FileWriterError,
                       EelOpenedFile.CloseError, EelOpenedFile.TellError, EelOpenedFile.SeekError, EelOpenedFile.Reader.ReadError,
                       EelOpenedFile.Writer.WriteError, EelOpenedFile.Writer.FlushError, EelOpenedFile.Writer.TruncateError

  data class DoesNotExist(override val where: EelPath, override val message: String) : AnyError
  data class PermissionDenied(override val where: EelPath, override val message: String) : AnyError
  data class NotDirectory(override val where: EelPath, override val message: String) : AnyError
  data class NotFile(override val where: EelPath, override val message: String) : AnyError
  data class AlreadyExists(override val where: EelPath, override val message: String) : AnyError
  data class InvalidValue(override val where: EelPath, override val message: String) : AnyError
  data class UnknownFile(override val where: EelPath, override val message: String) : AnyError
  data class NegativeOffset(override val where: EelPath, override val message: String) : AnyError
  data class OffsetTooBig(override val where: EelPath, override val message: String) : AnyError
  data class ReadOnlyFileSystem(override val where: EelPath, override val message: String) : AnyError
  data class Other(override val where: EelPath, override val message: String) : AnyError
}
