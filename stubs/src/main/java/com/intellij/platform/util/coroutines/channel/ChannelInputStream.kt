// Stand-in for the IDE's input stream over a coroutine channel: only the members this project calls.
package com.intellij.platform.util.coroutines.channel

import java.io.InputStream
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * Reads the byte arrays that arrive in a channel, in order. A coroutine of the given scope takes them from the
 * channel as they come (so senders don't wait for the reader); the stream ends when the channel is closed or
 * the scope ends, after what was sent before. Closing the stream closes the channel: what was already sent is still read, then the end.
 */
class ChannelInputStream private constructor(scope: CoroutineScope, private val channel: ReceiveChannel<ByteArray>) : InputStream() {
  private val received = LinkedBlockingQueue<ByteArray>()
  private var buffer = ByteArray(0)
  private var position = 0

  init {
    // Unconfined: a sent array is taken in the sender's own call, so a cancel of the scope that
    // follows can't drop one that was already taken.
    scope.launch(Dispatchers.Unconfined) {
      for (bytes in channel) {
        if (bytes.isNotEmpty()) received.offer(bytes)
      }
    }.invokeOnCompletion {
      // When the scope ends first, what was sent before is still read.
      generateSequence { channel.tryReceive().getOrNull() }.filter { it.isNotEmpty() }.forEach(received::offer)
      received.offer(END)
    }
  }

  override fun read(): Int {
    val one = ByteArray(1)
    return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xff
  }

  override fun read(b: ByteArray, off: Int, len: Int): Int {
    if (len == 0) return 0
    while (position >= buffer.size) {
      val next = received.take()
      if (next === END) {
        received.offer(END)
        return -1
      }
      buffer = next
      position = 0
    }
    val count = minOf(len, buffer.size - position)
    System.arraycopy(buffer, position, b, off, count)
    position += count
    return count
  }

  override fun available(): Int = buffer.size - position

  override fun close() {
    (channel as? SendChannel<*>)?.close() ?: channel.cancel()
  }

  companion object {
    private val END = ByteArray(0)

    fun forArrays(scope: CoroutineScope, channel: ReceiveChannel<ByteArray>): InputStream = ChannelInputStream(scope, channel)
  }
}
