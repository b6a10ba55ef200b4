// Stand-in for the IDE's NetUtils (com.intellij.util.net): a free local TCP port, a stream copied with progress.
package com.intellij.util.net

import com.intellij.openapi.progress.ProgressIndicator
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket

object NetUtils {
  @JvmStatic
  fun tryToFindAvailableSocketPort(): Int = ServerSocket(0).use { it.localPort }

  /** Copies [input] to [output], [expectedLength] bytes in all, setting the indicator's fraction as it goes. */
  @JvmStatic
  fun copyStreamContent(indicator: ProgressIndicator?, input: InputStream, output: OutputStream, expectedLength: Long): Int {
    val buffer = ByteArray(65536)
    var total = 0L
    while (true) {
      indicator?.checkCanceled()
      val read = input.read(buffer)
      if (read < 0) break
      output.write(buffer, 0, read)
      total += read
      if (indicator != null && expectedLength > 0) indicator.fraction = total.toDouble() / expectedLength
    }
    return total.toInt()
  }
}
