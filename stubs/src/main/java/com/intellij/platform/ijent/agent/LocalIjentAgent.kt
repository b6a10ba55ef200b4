// Stand-in for the remote IJent agent (the program on the target that serves the ijent_grpc protocol): the file-system calls only, on this machine's files, on 127.0.0.1.
package com.intellij.platform.ijent.agent

import com.google.protobuf.ByteString
import com.google.protobuf.Empty
import com.intellij.platform.ijent.impl.proto.*
import io.grpc.Server
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.AccessDeniedException
import java.nio.file.DirectoryNotEmptyException
import java.nio.file.FileAlreadyExistsException
import java.nio.file.FileSystemException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.NoSuchFileException
import java.nio.file.NotDirectoryException
import java.nio.file.StandardOpenOption
import java.nio.file.attribute.FileTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.CRC32C
import kotlin.io.path.isDirectory
import kotlin.streams.asSequence
import com.intellij.platform.ijent.impl.proto.Nothing as NothingMessage
import java.nio.file.Path as LocalPath

/** Serves this machine's files to a gRPC channel on 127.0.0.1:[port] until [close]. */
class LocalIjentAgent private constructor() : IjentGrpcGrpcKt.IjentGrpcCoroutineImplBase(Dispatchers.IO), AutoCloseable {
  private class OpenedFile(val path: LocalPath, val channel: FileChannel)

  private val server: Server = NettyServerBuilder.forAddress(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0)).addService(this).build()
  private val openedFiles = ConcurrentHashMap<Long, OpenedFile>()
  private val nextFileId = AtomicLong()

  val port: Int get() = server.port

  override fun close() {
    server.shutdownNow().awaitTermination()
    openedFiles.values.forEach { it.channel.close() }
  }

  override suspend fun canonicalize(request: Path): CanonicalizeResult = canonicalizeResult {
    try {
      canonicalPath = remote(local(request).toRealPath())
    }
    catch (e: IOException) {
      when (errno(e)) {
        ENOENT -> pathDoesNotExist = EMPTY
        EACCES -> permissionDenied = EMPTY
        ENOTDIR -> partIsNotDirectory = EMPTY
        else -> other = e.toString()
      }
    }
  }

  override suspend fun stat(request: StatRequest): StatResult {
    val (file, policy) = when (request.fileKindCase) {
      StatRequest.FileKindCase.PATH -> local(request.path.path) to request.path.symlinkPolicy
      else -> (openedFiles[request.openedFileId]?.path ?: return statError(LocalPath.of("/"), EBADF, "Unknown file")) to SymlinkPolicy.RESOLVE_AND_FOLLOW
    }
    return try {
      val attrs = attributes(file, follow = policy == SymlinkPolicy.RESOLVE_AND_FOLLOW)
      statResult {
        fileInfo = fileInfo {
          type = fileType(attrs)
          size = attrs["size"] as Long
          permissionsPosix = permissions(attrs)
          lastModifiedTime = time(attrs["lastModifiedTime"])
          lastAccessTime = time(attrs["lastAccessTime"])
          if (type == FileType.SYMLINK && policy == SymlinkPolicy.JUST_RESOLVE) symlinkPath = remote(file.toRealPath())
        }
      }
    }
    catch (e: IOException) {
      statError(file, errno(e), e.toString())
    }
  }

  override suspend fun listDirectory(request: ListDirectoryRequest): ListDirectoryResponse = listDirectoryResponse {
    try {
      Files.list(local(request.path)).use { entries -> name += entries.map { it.fileName.toString() }.sorted().toList() }
    }
    catch (e: IOException) {
      errorPath = request.path
      errorMessage = e.toString()
      when (errno(e)) {
        ENOENT -> errorDoesNotExist = true
        ENOTDIR -> errorNotDirectory = true
        else -> errorPermissionDenied = true
      }
    }
  }

  override suspend fun createDirectory(request: CreateDirectoryRequest): CreateDirectoryResponse = createDirectoryResponse {
    val dir = local(request.dirPath)
    try {
      Files.createDirectory(dir)
      successful = NOTHING
    }
    catch (e: FileAlreadyExistsException) {
      if (dir.isDirectory()) dirAlreadyExists = NOTHING else fileAlreadyExists = NOTHING
    }
    catch (e: IOException) {
      when (errno(e)) {
        ENOENT -> parentNotFound = NOTHING
        EACCES -> permissionDenied = NOTHING
        else -> other = e.toString()
      }
    }
  }

  override suspend fun delete(request: DeleteRequest): DeleteResponse = deleteResponse {
    val target = local(request.path)
    try {
      if (request.recursive && Files.isDirectory(target, LinkOption.NOFOLLOW_LINKS)) {
        Files.walk(target).use { it.asSequence().toList() }.reversed().forEach(Files::delete)
      }
      else Files.delete(target)
      successful = EMPTY
    }
    catch (e: DirectoryNotEmptyException) {
      dirNotEmpty = EMPTY
    }
    catch (e: IOException) {
      when (errno(e)) {
        ENOENT -> doesNotExist = EMPTY
        EACCES -> permissionDenied = EMPTY
        else -> other = e.toString()
      }
    }
  }

  override suspend fun openFile(request: OpenFileRequest): OpenFileResponse = openFileResponse {
    val file = local(request.path)
    val options = buildSet {
      if (request.read) add(StandardOpenOption.READ)
      if (request.write) add(StandardOpenOption.WRITE)
      if (request.append) add(StandardOpenOption.APPEND)
      if (request.truncate) add(StandardOpenOption.TRUNCATE_EXISTING)
      when (request.creationPolicy) {
        FileCreationPolicy.ALLOW_CREATE -> if (request.write) add(StandardOpenOption.CREATE)
        FileCreationPolicy.ONLY_CREATE -> add(StandardOpenOption.CREATE_NEW)
        else -> Unit
      }
    }
    try {
      if (file.isDirectory()) throw FileSystemException(file.toString(), null, "Is a directory")
      val id = nextFileId.incrementAndGet()
      openedFiles[id] = OpenedFile(file, FileChannel.open(file, options))
      openedFileId = id
    }
    catch (e: IOException) {
      errorPath = request.path
      errorMessage = e.toString()
      when (errno(e)) {
        ENOENT -> errorDoesNotExist = true
        EACCES -> errorPermissionDenied = true
        ENOTDIR -> errorNotDirectory = true
        EEXIST -> errorAlreadyExists = true
        else -> errorNotFile = true
      }
    }
  }

  override suspend fun read(request: ReadRequest): ReadResponse = readResponse {
    val file = openedFiles[request.openedFileId]
    if (file == null) {
      fileNotOpened = NOTHING
      return@readResponse
    }
    val buf = ByteBuffer.allocate(request.size)
    try {
      if (request.hasPosition()) file.channel.read(buf, request.position) else file.channel.read(buf)
      data = ByteString.copyFrom(buf.flip())
    }
    catch (e: Exception) {
      other = e.toString()
    }
  }

  override suspend fun seek(request: SeekRequest): SeekResponse = seekResponse {
    val channel = openedFiles[request.openedFileId]?.channel
    if (channel == null) {
      fileNotOpened = NOTHING
      return@seekResponse
    }
    val base = when (request.whence) {
      SeekWhence.CURRENT -> channel.position()
      SeekWhence.END -> channel.size()
      else -> 0
    }
    val target = base + request.offset
    if (target < 0) invalidValue = "Negative position: $target"
    else position = channel.position(target).position()
  }

  override suspend fun write(request: WriteRequest): WriteResponse = writeResponse {
    val channel = openedFiles[request.openedFileId]?.channel
    if (channel == null) {
      fileNotOpened = NOTHING
      return@writeResponse
    }
    if (request.maybeSpecialCase != WriteRequest.MaybeSpecialCase.DATA) {
      other = "Only inline data is served"
      return@writeResponse
    }
    try {
      val buf = request.data.asReadOnlyByteBuffer()
      bytesWritten = if (request.hasPosition()) channel.write(buf, request.position) else channel.write(buf)
    }
    catch (e: Exception) {
      other = e.toString()
    }
  }

  override suspend fun truncate(request: TruncateRequest): TruncateResponse = truncateResponse {
    val channel = openedFiles[request.openedFileId]?.channel
    if (channel == null) unknownFile = NOTHING
    else try {
      channel.truncate(request.offset)
      successful = NOTHING
    }
    catch (e: Exception) {
      other = e.toString()
    }
  }

  override suspend fun closeFile(request: CloseFileRequest): CloseFileResponse = closeFileResponse {
    val file = openedFiles.remove(request.openedFileId)
    if (file == null) errorMessage = "Unknown file: ${request.openedFileId}"
    else file.channel.close()
  }

  /** The entries below the root, without the root; a root that does not exist gives one error message. */
  override fun walkDirectory(request: WalkDirectoryRequest): Flow<WalkDirectoryMessage> = flow {
    val root = local(request.path)
    val options = request.options
    if (!Files.exists(root, LinkOption.NOFOLLOW_LINKS)) {
      emit(walkDirectoryMessage { path = request.path; pathDoesNotExist = EMPTY })
      return@flow
    }
    val depth = if (options.maxDepth < 0) Int.MAX_VALUE else options.maxDepth.toInt()
    val files = Files.walk(root, depth).use { it.asSequence().drop(1).toList() }
    for (file in files) {
      val message = walkDirectoryMessage {
        path = remote(file)
        try {
          val attrs = attributes(file, follow = false)
          val type = fileType(attrs)
          val wanted = when (type) {
            FileType.REGULAR -> options.yieldRegularFiles
            FileType.DIRECTORY -> options.yieldDirectories
            FileType.SYMLINK -> options.yieldSymlinks
            else -> options.yieldOtherFileTypes
          }
          if (wanted) item = walkDirectoryEntry {
            fileType = type
            if (type == FileType.SYMLINK) symlinkPath = remote(Files.readSymbolicLink(file))
            if (type == FileType.REGULAR && options.fileContentsHash) hash = CRC32C().apply { update(Files.readAllBytes(file)) }.value
            // POSIX stat gives no birth time, so no creation time is sent.
            if (options.readMetadata) {
              permissionsPosix = permissions(attrs)
              lastModifiedTime = time(attrs["lastModifiedTime"])
              lastAccessTime = time(attrs["lastAccessTime"])
            }
          }
        }
        catch (e: IOException) {
          if (errno(e) == EACCES) permissionDenied = EMPTY else other = e.toString()
        }
      }
      if (message.resultCase != WalkDirectoryMessage.ResultCase.RESULT_NOT_SET) emit(message)
    }
  }

  companion object {
    private const val EPERM = 1
    private const val ENOENT = 2
    private const val EIO = 5
    private const val EBADF = 9
    private const val EACCES = 13
    private const val EEXIST = 17
    private const val ENOTDIR = 20
    private val EMPTY: Empty = Empty.getDefaultInstance()
    private val NOTHING: NothingMessage = NothingMessage.getDefaultInstance()

    fun start(): LocalIjentAgent = LocalIjentAgent().also { it.server.start() }

    private fun local(path: Path): LocalPath = local(path.path)
    private fun local(path: String): LocalPath = LocalPath.of(path)
    private fun remote(file: LocalPath): Path = Path.newBuilder().setPath(file.toString()).build()

    private fun attributes(file: LocalPath, follow: Boolean): Map<String, Any?> =
      Files.readAttributes(file, "unix:*", *(if (follow) emptyArray() else arrayOf(LinkOption.NOFOLLOW_LINKS)))

    private fun fileType(attrs: Map<String, Any?>): FileType = when {
      attrs["isSymbolicLink"] == true -> FileType.SYMLINK
      attrs["isDirectory"] == true -> FileType.DIRECTORY
      attrs["isRegularFile"] == true -> FileType.REGULAR
      else -> FileType.OTHER
    }

    private fun permissions(attrs: Map<String, Any?>): PosixPermissions = posixPermissions {
      uid = attrs["uid"] as Int
      gid = attrs["gid"] as Int
      mask = (attrs["mode"] as Int) and 0xFFF
    }

    private fun time(value: Any?): TimeFromEpoch {
      val instant = (value as FileTime).toInstant()
      return timeFromEpoch { seconds = instant.epochSecond; nanos = instant.nano }
    }

    private fun errno(e: IOException): Int = when {
      e is NoSuchFileException -> ENOENT
      e is AccessDeniedException -> EACCES
      e is NotDirectoryException || (e as? FileSystemException)?.reason == "Not a directory" -> ENOTDIR
      e is FileAlreadyExistsException -> EEXIST
      e is FileSystemException && e.reason == "Operation not permitted" -> EPERM
      else -> EIO
    }

    private fun statError(file: LocalPath, errno: Int, message: String): StatResult = statResult {
      error = errnoMessageWithPath {
        error = errnoMessage { this.errno = errno; this.message = message }
        path = remote(file)
      }
    }
  }
}
