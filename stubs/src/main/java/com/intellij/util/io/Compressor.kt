// Stand-in for the IDE's archive writer (com.intellij.util.io.Compressor): a tar archive, gzip-compressed or not
// (commons-compress), holding files given as bytes and the files of a folder.
package com.intellij.util.io

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import java.io.Closeable
import java.io.File
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isRegularFile

abstract class Compressor : Closeable {
  /** Adds a file named [name] holding [content]. */
  abstract fun addFile(name: String, content: ByteArray)

  /** Adds each file under [directory] as `<prefix>/<its path in the folder>`; a folder that is not there adds none. */
  fun addDirectory(prefix: String, directory: Path) {
    if (Files.notExists(directory)) return
    Files.walk(directory).use { files ->
      files.filter { it.isRegularFile() }.sorted().forEach { file ->
        addFile(prefix.trimEnd('/') + "/" + directory.relativize(file).joinToString("/"), Files.readAllBytes(file))
      }
    }
  }

  class Tar(file: File, compression: Compression) : Compressor() {
    enum class Compression { NONE, GZIP }

    private val out: TarArchiveOutputStream = file.outputStream().let { raw: OutputStream ->
      TarArchiveOutputStream(if (compression == Compression.GZIP) GzipCompressorOutputStream(raw) else raw)
    }.apply { setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX) }

    override fun addFile(name: String, content: ByteArray) {
      out.putArchiveEntry(TarArchiveEntry(name).apply { size = content.size.toLong() })
      out.write(content)
      out.closeArchiveEntry()
    }

    override fun close() = out.close()
  }
}
