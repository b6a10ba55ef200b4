/*
 * Converts between tar archives and streams. A compressed stream is detected by peeking at its
 * leading bytes and wrapped in the matching decompressor. A tar stream is exposed as a cold Flow
 * of entries that all share one archive reader, and `untar` writes each regular entry under a
 * target directory with its mode bits. In the other direction, one file is streamed as a
 * single-entry tar through a pipe that a background coroutine fills while the caller reads.
 */
@file:JvmName("TarCompressionUtil")

package com.intellij.docker.agent.util

import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFileAttributeView
import java.nio.file.attribute.PosixFilePermission
import java.nio.file.attribute.PosixFilePermission.GROUP_EXECUTE
import java.nio.file.attribute.PosixFilePermission.GROUP_READ
import java.nio.file.attribute.PosixFilePermission.GROUP_WRITE
import java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE
import java.nio.file.attribute.PosixFilePermission.OTHERS_READ
import java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE
import java.nio.file.attribute.PosixFilePermission.OWNER_EXECUTE
import java.nio.file.attribute.PosixFilePermission.OWNER_READ
import java.nio.file.attribute.PosixFilePermission.OWNER_WRITE
import kotlin.io.path.inputStream
import kotlin.io.path.name
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream
import org.apache.commons.io.IOUtils

/**
 * Leading-byte prefixes used as keys of COMPRESSION_STRATEGIES; a stream whose first bytes equal
 * one of them goes to that decompressor.
 */
private val BZIP2 = listOf<Byte>(0x42, 0x5a, 0x68)
private val GZIP = listOf<Byte>(0x1f, 0x8b.toByte(), 0x08)
private val XZ = listOf<Byte>(0xfd.toByte(), 0x37, 0x7a, 0x58, 0x5a, 0x00)

/**
 * `mapOf` keeps insertion order, so prefixes are tried as BZIP2, GZIP, then XZ, and the first
 * match wins.
 */
private val COMPRESSION_STRATEGIES = mapOf<List<Byte>, (InputStream) -> InputStream>(
  BZIP2 to { inputStream: InputStream -> BZip2CompressorInputStream(inputStream) },
  GZIP to { inputStream: InputStream -> GzipCompressorInputStream(inputStream) },
  XZ to { inputStream: InputStream -> XZCompressorInputStream(inputStream) }
)

/**
 * Length of the longest prefix (six, from XZ), which is how many bytes are peeked; 0 only if the
 * map were empty.
 */
private val MAX_HEADER_SIZE = COMPRESSION_STRATEGIES.keys.map { it.size }.maxOrNull() ?: 0
private val UNCOMPRESSED_STRATEGY: (InputStream) -> InputStream = { it }

/**
 * Tries decompressing the given inputStream based on the following algorithm:
 *  - check a range of bytes at offset 0 (based on the largest header size)
 *  - if the header matches one of the known compression algorithms, use that algorithm
 *  - if not, return the original inputStream
 *
 */
fun decompressStream(inputStream: InputStream): InputStream {
  // `mark`/`reset` in findCompressionStrategy needs a stream that supports marking, so any other
  // stream is wrapped in a buffer.
  val inputStreamWithMark = if (inputStream is BufferedInputStream) {
    inputStream
  } else {
    BufferedInputStream(inputStream, DEFAULT_BUFFER_SIZE)
  }
  val strategy = findCompressionStrategy(inputStreamWithMark)
  // The chosen wrapper receives the buffered stream rewound to offset 0, so the decompressor sees
  // the header itself.
  return strategy(inputStreamWithMark)
}

private fun findCompressionStrategy(inputStream: BufferedInputStream): (InputStream) -> InputStream {
  // The read limit of one byte beyond the peeked length keeps the mark valid until `reset`.
  inputStream.mark(MAX_HEADER_SIZE + 1)
  try {
    val buffer = ByteArray(MAX_HEADER_SIZE)
    // `IOUtils.read` keeps reading until the buffer is full or the stream ends, returning the byte
    // count (0 for an empty stream).
    val readSize = IOUtils.read(inputStream, buffer)
    if (readSize <= 0) {
      return UNCOMPRESSED_STRATEGY
    }
    val bufferList = buffer.toList().subList(0, readSize)
    return COMPRESSION_STRATEGIES.entries.find {
      // A prefix longer than the bytes read is skipped: a three-byte stream can match BZIP2 or
      // GZIP but never XZ.
      it.key.size <= bufferList.size
      && bufferList.subList(0, it.key.size) == it.key
    }?.value ?: UNCOMPRESSED_STRATEGY
  } finally {
    // Runs on every path, including the empty-stream return, so no peeked bytes are lost.
    inputStream.reset()
  }
}

suspend fun Flow<TarEntryWrapper>.untar(targetDir: Path) {
  // Directory and link entries are not written; directories are expected to be created by
  // untarEntry for each file.
  filter { (_, entry) -> !entry.isDirectory && !entry.isSymbolicLink && !entry.isLink }.collect { (stream, entry) ->
    withContext(Dispatchers.IO) { untarEntry(targetDir, entry, stream) }
  }
}

/**
 * Cold flow: each collection builds a new tar reader over the same receiver stream.
 */
val InputStream.tarEntries: Flow<TarEntryWrapper>
  get() = flow { readTarEntries(this@tarEntries) }

private suspend fun FlowCollector<TarEntryWrapper>.readTarEntries(thisTarEntries: InputStream) {
  // The underlying stream is left open; its owner closes it.
  val inputStream = TarArchiveInputStream(thisTarEntries.buffered())
  // Every emitted wrapper carries the same archive reader; an entry's data must be read before the
  // collector returns, because `nextEntry` moves the reader to the next entry.
  do {
    val entry: TarArchiveEntry = inputStream.nextEntry ?: break
    emit(TarEntryWrapper(inputStream, entry))
  }
  while (true)
}

/**
 * Writes one regular entry under [targetDir], creating its folders, with the entry's permissions.
 */
internal fun untarEntry(targetDir: Path, entry: TarArchiveEntry, stream: InputStream) {
  // Normalizing first folds `..` segments, so a name like `../x` resolves above targetDir and
  // fails the check that follows.
  val target = targetDir.resolve(entry.name).normalize()
  if (!target.startsWith(targetDir.normalize())) throw IOException("Tar entry ${entry.name} resolves outside $targetDir")
  Files.createDirectories(target.parent)
  // The archive reader reports end of stream at the end of the current entry, so only this entry's
  // bytes are copied; an existing file is overwritten.
  Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING)
  val permissions = PosixFilePermissionsUtil.fromUnixMode(entry.mode)
  if (target.supportsPosixPermissions()) Files.setPosixFilePermissions(target, permissions) else target.toFile().withPermissions(permissions)
}

internal fun File.withPermissions(permissions: Set<PosixFilePermission>): File {
  // Each File setter used here applies to the owner only, so any class holding a right grants it
  // to the owner; for example, {GROUP_READ} alone makes the file owner-readable.
  this.setReadable(permissions.any {
    it in listOf(OWNER_READ, GROUP_READ, OTHERS_READ)
  })
  this.setWritable(permissions.any {
    it in listOf(OWNER_WRITE, GROUP_WRITE, OTHERS_WRITE)
  })
  this.setExecutable(permissions.any {
    it in listOf(OWNER_EXECUTE, GROUP_EXECUTE, OTHERS_EXECUTE)
  })
  return this
}

@Throws(IOException::class)
internal fun Path.supportsPosixPermissions() = Files.getFileStore(this).supportsFileAttributeView("posix")

/**
 * Returns the read end of a pipe at once while a launched IO coroutine writes the file into it as
 * one tar entry named archiveFilePath; the caller should read from a different thread than the
 * writer.
 */
suspend fun Path.asTarInputStream(
  coroutineScope: CoroutineScope,
  archiveFilePath: String = name,
  ownershipStrategy: TarArchiveEntriesOwnershipStrategy = TarArchiveEntriesOwnershipStrategy.KeepLocal,
): InputStream {

  val (pipeInputStream, pipeOutputStream) = withContext(Dispatchers.IO) { createPipe() }
  coroutineScope.launch(Dispatchers.IO) {
    try {
      // Closing the tar stream closes the pipe's write end, which ends the stream seen by the
      // reader.
      TarArchiveOutputStream(pipeOutputStream).use { tarOutputStream ->
        tarOutputStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
        // POSIX modes store long names and numbers too big for the fixed header fields in PAX
        // extended headers.
        tarOutputStream.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)

        val fileInputStream = this@asTarInputStream.inputStream().buffered()
        fileInputStream.use {
          tarOutputStream.putArchiveEntry(prepareTarArchiveEntry(this@asTarInputStream, archiveFilePath, ownershipStrategy))
          fileInputStream.copyTo(tarOutputStream)
          tarOutputStream.closeArchiveEntry()
        }
      }
    }
    catch (t: Throwable) {
      throw IOException("Error streaming ${this@asTarInputStream} as a single tar entry $archiveFilePath", t)
    }
  }
  return pipeInputStream
}

private fun prepareTarArchiveEntry(path: Path,
                                   filename: String,
                                   ownershipStrategy: TarArchiveEntriesOwnershipStrategy = TarArchiveEntriesOwnershipStrategy.KeepLocal): TarArchiveEntry {

  // The constructor fills the entry's size, times and attributes from the file; the mode is then
  // replaced where POSIX permissions can be read.
  val tarArchiveEntry = TarArchiveEntry(path, filename)
  val fileStore = Files.getFileStore(path)

  if (fileStore.supportsFileAttributeView(PosixFileAttributeView::class.java)) {
    val mode = Files.getPosixFilePermissions(path)
    tarArchiveEntry.mode = PosixFilePermissionsUtil.toUnixMode(mode)
  }

  when (ownershipStrategy) {
    // Leaves the uid and gid that the constructor took from the file.
    TarArchiveEntriesOwnershipStrategy.KeepLocal -> {}
    is TarArchiveEntriesOwnershipStrategy.Explicit -> {
      tarArchiveEntry.setUserId(ownershipStrategy.uid)
      tarArchiveEntry.setGroupId(ownershipStrategy.gid)
    }
  }

  return tarArchiveEntry
}

private fun createPipe(): Pair<InputStream, OutputStream> {
  val pipeInputStream = PipedInputStream()
  // Constructing the output end connects it to the input end, so the pair is ready without a
  // separate `connect` call.
  val pipeOutputStream = PipedOutputStream(pipeInputStream)
  return pipeInputStream to pipeOutputStream
}
