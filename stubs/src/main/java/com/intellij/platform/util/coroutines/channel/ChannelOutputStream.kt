// Stand-in for the IDE's output stream into a coroutine channel: only the members this project calls.
package com.intellij.platform.util.coroutines.channel

import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

/**
 * Sends each write to a channel as one byte array; closing the stream closes the channel.
 */
class ChannelOutputStream private constructor(private val channel: SendChannel<ByteArray>) : OutputStream() {
  override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

  override fun write(b: ByteArray, off: Int, len: Int) {
    try {
      runBlocking { channel.send(b.copyOfRange(off, off + len)) }
    }
    catch (e: ClosedSendChannelException) {
      throw IOException("The stream is closed", e)
    }
  }

  override fun close() {
    channel.close()
  }

  companion object {
    fun forArrays(channel: SendChannel<ByteArray>): OutputStream = ChannelOutputStream(channel)
  }
}
