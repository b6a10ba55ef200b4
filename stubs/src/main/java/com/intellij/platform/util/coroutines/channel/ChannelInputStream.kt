// Stand-in for the IDE's input stream over a coroutine channel: only the members this project calls.
package com.intellij.platform.util.coroutines.channel

import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.runBlocking

/**
 * Reads the byte arrays that arrive in a channel, in order; the end of the stream is the channel's close.
 */
class ChannelInputStream private constructor(private val channel: ReceiveChannel<ByteArray>) : InputStream() {
  private var buffer = ByteArray(0)
  private var position = 0

  override fun read(): Int {
    val one = ByteArray(1)
    return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xff
  }

  override fun read(b: ByteArray, off: Int, len: Int): Int {
    if (len == 0) return 0
    while (position >= buffer.size) {
      buffer = runBlocking { channel.receiveCatching() }.getOrNull() ?: return -1
      position = 0
    }
    val count = minOf(len, buffer.size - position)
    System.arraycopy(buffer, position, b, off, count)
    position += count
    return count
  }

  override fun available(): Int = buffer.size - position

  override fun close() {
    channel.cancel()
  }

  companion object {
    @Suppress("UNUSED_PARAMETER")
    fun forArrays(scope: CoroutineScope, channel: ReceiveChannel<ByteArray>): InputStream = ChannelInputStream(channel)
  }
}
