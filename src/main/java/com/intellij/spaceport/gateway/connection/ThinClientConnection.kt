/*
 * Wraps one accepted thin-client socket and ties it to a lifetime definition. awaitConnection
 * accepts on the IO dispatcher, turns on TCP no-delay and registers closing the socket on
 * termination, returning null if the accept fails. Callers then push bytes with
 * writeDataFromClient and pull them with readDataFromClientLoop. An IOException in either
 * terminates the shared lifetime, which closes the socket.
 */
package com.intellij.spaceport.gateway.connection

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.threading.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel

class ThinClientConnection private constructor(
  private val connectionLifetime: LifetimeDefinition,
  private val gatewaySocket: SocketChannel
) {
  companion object {
    private val LOG = Logger.getInstance(ThinClientConnection::class.java)

    internal suspend fun awaitConnection(
      connectionLifetime: LifetimeDefinition,
      gatewaySocket: GatewaySocketChannel
    ): ThinClientConnection? {
      // A failed accept terminates the lifetime and yields null, so the function returns before
      // any close hook is registered.
      val socketChannelResult = connectionLifetime.async(Dispatchers.IO) {
        try {
          val socketChannel = gatewaySocket.accept(connectionLifetime)
          socketChannel.socket().tcpNoDelay = true
          return@async socketChannel
        } catch (t: Throwable) {
          // Errors while the lifetime is still alive are logged at info; those after termination
          // are logged at debug.
          if (connectionLifetime.isAlive) {
            LOG.info("ThinClient socket accept throw exception", t)
          } else {
            LOG.debug("ThinClient socket accept throw exception", t)
          }
          connectionLifetime.terminate()
          null
        }
      }.await() ?: return null

      connectionLifetime.onTermination {
        LOG.info("Closing ThinClient Socket")
        socketChannelResult.close()
      }

      return ThinClientConnection(connectionLifetime, socketChannelResult)
    }
  }

  suspend fun writeDataFromClient(byteBuffer: ByteBuffer) {
    withContext(Dispatchers.IO) {
      try {
        // IOExceptions are not rethrown, so callers learn of failure only through the terminated
        // lifetime.
        gatewaySocket.write(byteBuffer)
      } catch (e: IOException) {
        if (connectionLifetime.isAlive) {
          LOG.info("ThinClient socket write throw exception", e)
        } else {
          LOG.debug("ThinClient socket write throw exception", e)
        }
        connectionLifetime.terminate()
      }
    }
  }

  suspend fun readDataFromClientLoop(read: suspend (buf: ByteBuffer) -> Unit) {
    withContext(Dispatchers.IO) {
      val buf = ByteBuffer.allocate(64 * 1024)
      // The loop stops only when the calling coroutine is cancelled.
      while (isActive) {
        try {
          val n = gatewaySocket.read(buf)
          // A negative count means the peer closed the stream; throwing EOFException sends it down
          // the same terminate path as other IO errors.
          if (n < 0) throw EOFException("gatewaySocket EOF")

          // buf is passed as filled (position = n), so read flips it before draining and must
          // finish before clear() reuses the buffer.
          read(buf)
          buf.clear()
        } catch (e: IOException) {
          if (connectionLifetime.isAlive) {
            LOG.info("ThinClient socket read throw exception", e)
          } else {
            LOG.debug("ThinClient socket read throw exception", e)
          }
          connectionLifetime.terminate()
        }
      }
    }
  }
}
