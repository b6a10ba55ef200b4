/*
 * Adapts blocking java.io streams to NIO channels and moves bytes between channels from
 * coroutines. read pulls chunks on the IO dispatcher and hands each one to a callback, and copyTo
 * passes writeBytes as that callback to forward the chunks into another channel.
 */
package com.intellij.docker.agent.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.nio.channels.WritableByteChannel

fun OutputStream.createChannel(
  flushOnWrite: Boolean = false,
): WritableByteChannel {
  val ch = Channels.newChannel(this)
  // With flushOnWrite, every write is followed by a flush of this stream; otherwise bytes may wait
  // in the stream's buffer.
  return if (flushOnWrite) WritableByteChannelWithFlush(ch, this) else ch
}

fun InputStream.createChannel(): ReadableByteChannel {
  return Channels.newChannel(this)
}

suspend fun ReadableByteChannel.copyTo(
  writableByteChannel: WritableByteChannel,
) {
  read { bytes ->
    withContext(Dispatchers.IO) {
      writableByteChannel.writeBytes(bytes)
    }
  }
}

suspend fun ReadableByteChannel.read(onHandle: suspend (ByteArray) -> Unit) {
  val buffer = ByteBuffer.allocate(1024)

  // The loop has no normal exit. It ends only by the IOException at end of stream or by
  // cancellation, which runInterruptible turns into an interrupt of the blocked read.
  while (true) {
    buffer.clear()
    val bytesRead = withContext(Dispatchers.IO) {
      runInterruptible {
        read(buffer)
      }
    }
    if (bytesRead < 0) throw IOException("Channel is closed")

    buffer.flip()
    // The bytes are copied out so the callback gets an array that is independent of the reused
    // buffer.
    val receivedBytes = ByteArray(buffer.remaining())
    buffer.get(receivedBytes)
    onHandle(receivedBytes)
  }
}

fun WritableByteChannel.writeBytes(bytes: ByteArray) {
  val buffer = ByteBuffer.wrap(bytes)
  // One write call may consume only part of the buffer, so the loop repeats until nothing remains.
  while (buffer.hasRemaining()) {
    write(buffer)
  }
}

/**
 * Flushes the stream under the channel after every write, so each chunk reaches the peer at once.
 */
class WritableByteChannelWithFlush(
  private val delegate: WritableByteChannel,
  private val stream: OutputStream,
) : WritableByteChannel by delegate {
  override fun write(src: ByteBuffer): Int = delegate.write(src).also { stream.flush() }
}
