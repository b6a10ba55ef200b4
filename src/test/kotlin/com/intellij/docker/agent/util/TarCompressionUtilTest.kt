/*
 * Checks decompressStream, which looks at the start of a stream to pick gzip, bzip2, xz or no
 * decompression, and checks its tarEntries flow. One tar with two entries is written plain and
 * then wrapped in each compressor. Every variant must read back the same names and contents. A
 * short input that matches no header must come through unchanged.
 */
package com.intellij.docker.agent.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TarCompressionUtilTest {
  /**
   * The packer wraps the byte buffer; use closes it, which writes the compressor's trailer before
   * the bytes are taken.
   */
  private fun pack(packer: (OutputStream) -> OutputStream, write: (OutputStream) -> Unit) =
    ByteArrayOutputStream().also { bytes -> packer(bytes).use(write) }.toByteArray()

  @Test
  fun `tar streams, plain, gzip, bzip2 or xz, are told by their header and read entry by entry`() = runBlocking {
    val files = listOf("a.txt" to "A", "b/c.txt" to "CC")
    val tar = pack(::TarArchiveOutputStream) { out ->
      out as TarArchiveOutputStream
      for ((name, text) in files) {
        // The entry size is set before the content is written, because the tar header records it.
        out.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
        out.write(text.toByteArray())
        out.closeArchiveEntry()
      }
    }
    for (packed in listOf(tar, pack(::GzipCompressorOutputStream) { it.write(tar) }, pack(::BZip2CompressorOutputStream) { it.write(tar) },
                          pack(::XZCompressorOutputStream) { it.write(tar) })) {
      val entries = decompressStream(ByteArrayInputStream(packed)).tarEntries
      // Entries are consumed in flow order, and each entry's stream is read while that entry is
      // current.
      assertEquals(files, entries.map { (stream, entry) -> entry.name to stream.readAllBytes().decodeToString() }.toList())
    }
    // Shorter than the longest header, and starting like none: taken as it is.
    assertEquals("BZ", decompressStream("BZ".byteInputStream()).readAllBytes().decodeToString())
  }
}
