/*
 * Wraps one file opened on a remote agent, turning each read, write, seek, truncate, stat and
 * close into a gRPC call and mapping the response's result case to an EelResult. Instances come
 * only from the companion's open, which asks the agent to open the path and keeps the returned
 * file id for all later requests. Reads and large writes can instead move their bytes through a
 * special processor when one was supplied and the registry flag permits it. Without it, each read
 * or write request carries at most 128 KiB of data. The isClosed flag is shared state, updated by
 * reads and close.
 */
package com.intellij.platform.ijent.impl

import com.google.protobuf.ByteString
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.ReadResult
import com.intellij.platform.eel.fs.EelFileInfo
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelOpenedFile
import com.intellij.platform.eel.impl.fs.EelFsResultImpl
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.ijent.impl.proto.CloseFileResponse
import com.intellij.platform.ijent.impl.proto.FileCreationPolicy
import com.intellij.platform.ijent.impl.proto.IjentGrpcGrpcKt
import com.intellij.platform.ijent.impl.proto.OpenFileResponse
import com.intellij.platform.ijent.impl.proto.ReadResponse
import com.intellij.platform.ijent.impl.proto.SeekResponse
import com.intellij.platform.ijent.impl.proto.SeekWhence
import com.intellij.platform.ijent.impl.proto.TruncateResponse
import com.intellij.platform.ijent.impl.proto.WriteResponse
import com.intellij.platform.ijent.impl.proto.closeFileRequest
import com.intellij.platform.ijent.impl.proto.openFileRequest
import com.intellij.platform.ijent.impl.proto.readRequest
import com.intellij.platform.ijent.impl.proto.seekRequest
import com.intellij.platform.ijent.impl.proto.truncateRequest
import com.intellij.platform.ijent.impl.proto.writeRequest
import kotlinx.coroutines.CoroutineScope
import java.nio.ByteBuffer

/**
 * Holds the agent's id for the opened file plus the stub and scope used for every call. Its
 * private constructor is reached only through open.
 */
class GrpcIjentOpenedFile private constructor(
  private val coroutineScope: CoroutineScope,

  val ijentStub: IjentGrpcGrpcKt.IjentGrpcCoroutineStub,

  private val specialRequestProcessor: IjentSpecialRequestProcessor?,

  private val openedFileId: Long,

  override val path: EelPath,

  initialIsClosed: Boolean?,
) : EelOpenedFile.ReaderWriter {
  /**
   * Null means the state is still unknown. A read that gets data turns null into false, and an
   * empty read at the start of a call or a close turns it into true.
   */
  override var isClosed: Boolean? = initialIsClosed
    private set

  /**
   * Both conditions must hold: a processor was passed in and the registry key is on. The flag is
   * read again on every access, so toggling the registry affects the next request.
   */
  private val isSpecialChannelAvailable: Boolean
    get() = specialRequestProcessor != null && Registry.`is`("ijent.permit.special.channel")

  /**
   * Limits how many bytes one gRPC message asks for or carries. With the special channel there is
   * no practical cap, otherwise it is 131072 bytes.
   */
  private val coercionLimit: Int
    get() = when {
      isSpecialChannelAvailable -> Int.MAX_VALUE
      else -> 128 * 1024 // 128KB
    }

  /**
   * Loops, asking the agent for up to coercionLimit bytes each time, until buf is full or the
   * agent returns no data. For example, with 300000 bytes remaining and no special channel, the
   * requests are 131072, 131072 and then 37856 bytes, and the result counts 300000.
   */
  private suspend fun readInternal(
    buf: ByteBuffer,
    position: Long?,
    totallyRead: Int,
  ): EelResult<ReadResult, EelOpenedFile.Reader.ReadError> {
    // The parameters are shadowed by mutable locals so that the position and the running total can
    // advance between iterations.
    var totallyRead = totallyRead
    var position = position
    while (true) {
      // Checked before each request, so a buffer that starts full returns a zero-byte result
      // without any call to the agent.
      if (buf.remaining() == 0) return EelFsResultImpl.Ok(ReadResult.fromNumberOfReadBytes(totallyRead))
      val grpcResult: ReadResponse = ijentWrapGrpcErrors(coroutineScope) {
        ijentStub.read(readRequest {
          openedFileId = this@GrpcIjentOpenedFile.openedFileId
          size = buf.remaining().coerceAtMost(coercionLimit)
          // When position is null, the read uses the file's current position on the agent's side.
          if (position != null) this.position = position
          permitSpecialChannel = isSpecialChannelAvailable
        })
      }
      // Only a non-empty DATA response continues the loop. Every other case returns or throws.
      when (grpcResult.resultCase) {
        ReadResponse.ResultCase.DATA -> {
          val readNow: Int = grpcResult.data.size()
          if (readNow != 0) {
            // Getting data proves the file is open, but an earlier true from close is kept.
            this.isClosed = this.isClosed ?: false
            // copyTo advances buf's position, which shrinks remaining() for the next iteration's
            // size.
            grpcResult.data.copyTo(buf)
            // Only positional reads advance the position locally. Plain reads rely on the agent's
            // own cursor.
            position?.let { position = it + readNow }
            totallyRead += readNow
          }
          else {
            // An empty answer means EOF only if nothing was read in this call. Otherwise the bytes
            // read so far are returned, and the EOF will show up on the next call.
            return if (totallyRead == 0) {
              this.isClosed = true
              EelFsResultImpl.Ok(ReadResult.EOF)
            }
            else {
              EelFsResultImpl.Ok(ReadResult.fromNumberOfReadBytes(totallyRead))
            }
          }
        }
        // The agent chose to send the bytes out of band. That single transfer ends the call, even
        // if buf still has room, and the total from earlier loop iterations is not added to it.
        ReadResponse.ResultCase.SPECIAL_ID -> {
          val specialId: Long = grpcResult.specialId

          return EelFsResultImpl.Ok(
            readFromSpecialChannel(specialId, buf)
          )
        }
        ReadResponse.ResultCase.INVALID_VALUE -> return EelFsResultImpl.Error(EelFsResultImpl.InvalidValue(path, "Invalid argument"))
        ReadResponse.ResultCase.FILE_NOT_OPENED -> return EelFsResultImpl.Error(EelFsResultImpl.UnknownFile(path, "File not opened"))
        ReadResponse.ResultCase.OTHER -> return EelFsResultImpl.Error(EelFsResultImpl.Other(path, grpcResult.other))
        // A response with no result case set is treated as a protocol violation and throws instead
        // of returning an error.
        ReadResponse.ResultCase.RESULT_NOT_SET -> error("Result not set")
      }

    }
  }

  /**
   * Reached only after a request that set permitSpecialChannel, so the processor is expected to be
   * non-null here.
   */
  private suspend fun readFromSpecialChannel(specialToken: Long, buf: ByteBuffer): ReadResult {
    val specialRequestProcessor = requireNotNull(specialRequestProcessor) {
      "Special request processor was permitted earlier"
    }
    // The byte count comes from how far buf's remaining() dropped across receiveSpecial.
    val initialRemaining = buf.remaining()
    specialRequestProcessor.receiveSpecial(specialToken, buf)
    val actuallyRead = initialRemaining - buf.remaining()
    return ReadResult.fromNumberOfReadBytes(actuallyRead)
  }

  /**
   * Reads at an explicit offset, starting the running total at zero.
   */
  override suspend fun read(buf: ByteBuffer, offset: Long): EelResult<ReadResult, EelOpenedFile.Reader.ReadError> {
    return readInternal(buf, offset, 0)
  }

  /**
   * Reads from the agent's current file position.
   */
  override suspend fun read(buf: ByteBuffer): EelResult<ReadResult, EelOpenedFile.Reader.ReadError> {
    return readInternal(buf, null, 0)
  }

  override suspend fun write(buf: ByteBuffer): EelResult<Int, EelOpenedFile.Writer.WriteError> {
    // Only buffers of at least 4096 bytes use the special channel, and each gets a fresh token
    // from the shared counter. Smaller buffers go inline in the gRPC message.
    val specialId = if (buf.remaining() >= 4096 && isSpecialChannelAvailable) {
      tokenCounter.incrementAndGet()
    }
    else {
      null
    }
    return writeInternal(buf, null, specialId)
  }

  /**
   * Positional writes always send their data inline and never take a token.
   */
  override suspend fun write(buf: ByteBuffer, pos: Long): EelResult<Int, EelOpenedFile.Writer.WriteError> {
    return writeInternal(buf, pos, null)
  }

  /**
   * Sends either inline data or a special token, never both. The caller gets back the agent's
   * bytesWritten count.
   */
  suspend fun writeInternal(
    buf: ByteBuffer,
    position: Long?,
    token: Long?,
  ): EelResult<Int, EelOpenedFile.Writer.WriteError> {
    val request = writeRequest {
      this.openedFileId = this@GrpcIjentOpenedFile.openedFileId
      if (token != null) {
        specialId = token
      }
      else {
        // Inline data is capped at coercionLimit bytes, and copyFrom advances buf by that amount.
        // A 200000-byte buffer without the special channel sends only 131072 bytes, so callers
        // must check the returned count and write again.
        val amount = buf.remaining().coerceAtMost(coercionLimit)
        data = ByteString.copyFrom(buf, amount)
      }
      if (position != null) this.position = position
    }
    // The request is built first, then the payload is handed to the processor under the same
    // token, and only then is the gRPC write issued that refers to it.
    if (token != null) {
      requireNotNull(specialRequestProcessor) {
        "Special request processor was permitted earlier"
      } .sendSpecial(token, buf)
    }
    val grpcResult: WriteResponse = ijentWrapGrpcErrors(coroutineScope) {
      ijentStub.write(request)
    }

    // Maps the write response cases to the Eel write result types.
    return when (grpcResult.resultCase) {
      WriteResponse.ResultCase.BYTES_WRITTEN -> EelFsResultImpl.Ok(grpcResult.bytesWritten)
      WriteResponse.ResultCase.FILE_NOT_OPENED -> EelFsResultImpl.Error(EelFsResultImpl.UnknownFile(path, "File not opened"))
      WriteResponse.ResultCase.INVALID_VALUE -> EelFsResultImpl.Error(EelFsResultImpl.InvalidValue(path, "Invalid value"))
      WriteResponse.ResultCase.DISK_QUOTA_EXCEEDED -> TODO()
      WriteResponse.ResultCase.FILE_SIZE_EXCEEDED -> TODO()
      WriteResponse.ResultCase.NO_SPACE_LEFT -> TODO()
      WriteResponse.ResultCase.OTHER -> EelFsResultImpl.Error(EelFsResultImpl.Other(path, grpcResult.other))
      WriteResponse.ResultCase.RESULT_NOT_SET -> error("Result not set")
    }
  }

  override suspend fun close(): EelResult<Unit, EelOpenedFile.CloseError> {
    // The flag is set before the agent answers, so it reads true even if the close call fails or
    // throws.
    isClosed = true
    val response: CloseFileResponse = ijentWrapGrpcErrors(coroutineScope) {
      ijentStub.closeFile(closeFileRequest {
        this@closeFileRequest.openedFileId = this@GrpcIjentOpenedFile.openedFileId
      })
    }
    // An error message on the response marks the close as failed, and a null message becomes an
    // empty string.
    return if (response.hasErrorMessage()) {
      EelFsResultImpl.Error(EelFsResultImpl.Other(path, response.errorMessage ?: ""))
    }
    else {
      EelFsResultImpl.Ok(Unit)
    }
  }

  /**
   * Gets the current position by seeking 0 bytes from CURRENT. Any seek error is re-wrapped as
   * Other with the same message.
   */
  override suspend fun tell(): EelResult<Long, EelOpenedFile.TellError> {
    return when (val result = seek(0, EelOpenedFile.SeekWhence.CURRENT)) {
      is EelResult.Ok -> EelFsResultImpl.Ok(result.value)
      is EelResult.Error -> EelFsResultImpl.Error(EelFsResultImpl.Other(path, result.error.message))
    }
  }

  override suspend fun seek(offset: Long, whence: EelOpenedFile.SeekWhence): EelResult<Long, EelOpenedFile.SeekError> {
    val grpcResult: SeekResponse = ijentWrapGrpcErrors(coroutineScope) {
      ijentStub.seek(seekRequest {
        this@seekRequest.openedFileId = this@GrpcIjentOpenedFile.openedFileId
        this.offset = offset
        // A one-to-one translation between the Eel and proto whence enums.
        this.whence = when (whence) {
          EelOpenedFile.SeekWhence.START -> SeekWhence.START
          EelOpenedFile.SeekWhence.CURRENT -> SeekWhence.CURRENT
          EelOpenedFile.SeekWhence.END -> SeekWhence.END
        }
      })
    }

    // The agent's resulting absolute position is returned on success.
    return when (grpcResult.resultCase) {
      SeekResponse.ResultCase.POSITION -> EelFsResultImpl.Ok(grpcResult.position)
      SeekResponse.ResultCase.FILE_NOT_OPENED -> EelFsResultImpl.Error(EelFsResultImpl.UnknownFile(path, "File not opened"))
      SeekResponse.ResultCase.OTHER -> EelFsResultImpl.Error(EelFsResultImpl.Other(path, grpcResult.other))
      SeekResponse.ResultCase.INVALID_VALUE -> EelFsResultImpl.Error(EelFsResultImpl.InvalidValue(path, grpcResult.invalidValue))
      SeekResponse.ResultCase.RESULT_NOT_SET -> error("Result not set")
    }
  }

  /**
   * Runs a stat by file id instead of by path, and the shared parser turns the proto result into
   * EelFileInfo, resolving symlinks.
   */
  override suspend fun stat(): EelResult<EelFileInfo, EelFileSystemApi.StatError> {
    return parseProtoStatResult(
      path,
      doStat(coroutineScope, ijentStub) {
        openedFileId = this@GrpcIjentOpenedFile.openedFileId
      },
      EelFileSystemApi.SymlinkPolicy.JUST_RESOLVE
    )
  }

  override suspend fun flush(): EelResult<Unit, EelOpenedFile.Writer.FlushError> {
    TODO("Not yet implemented")
  }
  override suspend fun truncate(size: Long): EelResult<Unit, EelOpenedFile.Writer.TruncateError> {
    // A negative size is rejected locally without a round trip to the agent.
    if (size < 0) {
      return EelFsResultImpl.Error(EelFsResultImpl.NegativeOffset(path, "Negative offset: $size"))
    }

    val grpcResult: TruncateResponse = ijentWrapGrpcErrors(coroutineScope) {
      ijentStub.truncate(truncateRequest {
        openedFileId = this@GrpcIjentOpenedFile.openedFileId
        offset = size
      })
    }

    // Maps each agent outcome to the matching Eel truncate error type.
    return when (grpcResult.resultCase) {
      TruncateResponse.ResultCase.SUCCESSFUL -> EelFsResultImpl.Ok(Unit)
      TruncateResponse.ResultCase.UNKNOWN_FILE -> EelFsResultImpl.Error(EelFsResultImpl.UnknownFile(path, "Unknown file"))
      TruncateResponse.ResultCase.OFFSET_TOO_BIG -> EelFsResultImpl.Error(EelFsResultImpl.OffsetTooBig(path, "Offset too big: $size"))
      TruncateResponse.ResultCase.READ_ONLY_FS -> EelFsResultImpl.Error(EelFsResultImpl.ReadOnlyFileSystem(path, "Read-only file system"))
      TruncateResponse.ResultCase.OTHER -> EelFsResultImpl.Error(EelFsResultImpl.Other(path, grpcResult.other))
      TruncateResponse.ResultCase.RESULT_NOT_SET -> error("Result not set")
    }
  }

  companion object {
    /** Opens [options]' path on the agent for reading and writing. */
    suspend fun open(
      coroutineScope: CoroutineScope,
      ijentStub: IjentGrpcGrpcKt.IjentGrpcCoroutineStub,
      specialRequestProcessor: IjentSpecialRequestProcessor?,
      options: EelFileSystemApi.WriteOptions,
    ): EelResult<EelOpenedFile.ReaderWriter, EelFileSystemApi.FileWriterError> {
      // The path is kept so that every later error from this file can name it.
      val path = options.path
      val response: OpenFileResponse = ijentWrapGrpcErrors(coroutineScope) {
        ijentStub.openFile(openFileRequest {
          this.path = path.toProto()
          // Files are always opened for both reading and writing, regardless of options, because
          // the result is a ReaderWriter.
          read = true
          write = true
          append = options.append
          truncate = options.truncateExisting
          creationPolicy = when (options.creationMode) {
            EelFileSystemApi.FileWriterCreationMode.ALLOW_CREATE -> FileCreationPolicy.ALLOW_CREATE
            EelFileSystemApi.FileWriterCreationMode.ONLY_CREATE -> FileCreationPolicy.ONLY_CREATE
            EelFileSystemApi.FileWriterCreationMode.ONLY_OPEN_EXISTING -> FileCreationPolicy.ONLY_OPEN_EXISTING
          }
        })
      }
      val message = response.errorMessage
      return when (response.errorTypeCase) {
        // A null error case is treated like an unset one, meaning success. The new file starts
        // with an unknown closed state.
        OpenFileResponse.ErrorTypeCase.ERRORTYPE_NOT_SET, null ->
          EelFsResultImpl.Ok(GrpcIjentOpenedFile(coroutineScope, ijentStub, specialRequestProcessor, response.openedFileId, path, null))
        OpenFileResponse.ErrorTypeCase.ERROR_DOES_NOT_EXIST -> EelFsResultImpl.Error(EelFsResultImpl.DoesNotExist(path, message))
        OpenFileResponse.ErrorTypeCase.ERROR_PERMISSION_DENIED -> EelFsResultImpl.Error(EelFsResultImpl.PermissionDenied(path, message))
        OpenFileResponse.ErrorTypeCase.ERROR_NOT_DIRECTORY -> EelFsResultImpl.Error(EelFsResultImpl.NotDirectory(path, message))
        OpenFileResponse.ErrorTypeCase.ERROR_NOT_FILE -> EelFsResultImpl.Error(EelFsResultImpl.NotFile(path, message))
        OpenFileResponse.ErrorTypeCase.ERROR_ALREADY_EXISTS -> EelFsResultImpl.Error(EelFsResultImpl.AlreadyExists(path, message))
        // No dedicated Eel error type is used here, so this case is reported as Other with the
        // agent's message.
        OpenFileResponse.ErrorTypeCase.ERROR_BIGGER_THAN_REQUESTED_SIZE -> EelFsResultImpl.Error(EelFsResultImpl.Other(path, message))
      }
    }
  }
}
