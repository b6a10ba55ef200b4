package com.intellij.docker.agent

import com.intellij.docker.agent.util.copyTo
import com.intellij.docker.agent.util.createChannel
import com.intellij.docker.agent.util.safeCatching
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.AsynchronousCloseException
import java.nio.channels.ReadableByteChannel
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.channels.WritableByteChannel
import kotlin.io.use

/**
 * Connect `docker` cli to docker daemon via a tcp socket.
 * [clientSocket] <===> stdin, stdout of docker process [dockerProcess]
 */
class DockerSocketToTcpForwarder(scope: CoroutineScope, private val processCreator: (List<String>) -> Process) : AutoCloseable {
  private val childScope = scope.childScope()
  internal val serverSocket = ServerSocketChannel.open().also {
    it.socket().reuseAddress = true
    // Binding to loopback with port 0 lets the OS pick a free port reachable only from this
    // machine.
    it.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
  }
  private val address = serverSocket.localAddress as InetSocketAddress

  val connectionInfo = DockerConnectionInfo("tcp://localhost:${address.port}", null)

  init {
    logger.info("Start forwarding. Server socket: address: $address")
    childScope.launch {
      serverSocket.use {
        while (isActive) {
          try {
            // accept() blocks, so it runs on the IO dispatcher; closing serverSocket from close()
            // makes it throw AsynchronousCloseException, which ends the wait.
            val clientSocket = withContext(Dispatchers.IO) {
              serverSocket.acceptClientSocket()
            }
            // Each accepted connection gets its own docker dial-stdio process, whose stdin and
            // stdout carry that connection's bytes.
            val dockerProcess = processCreator(listOf("docker", "system", "dial-stdio"))
            // Launched in the supervisor scope, not as a child of the accept loop, so the loop keeps
            // serving new clients while this one is forwarded, and after this one fails (a process
            // that ends first fails it).
            childScope.launch {
              clientSocket.use {
                try {
                  startBidirectionalForwardingFor(dockerProcess, it)
                }
                finally {
                  // Runs even when forwarding is cancelled or fails, so no dial-stdio process
                  // outlives its connection.
                  dockerProcess.destroyForcibly()
                }
              }
            }
          }
          catch (_: AsynchronousCloseException) {
            // ServerSocketChannel.accept is canceled on ServerSocketChannel close
          }
        }
      }
    }
  }

  override fun close() {
    logger.info("Close forwarder")
    // The socket is closed before the scope is cancelled so the blocking accept is interrupted;
    // cancellation alone would not wake it.
    serverSocket.close()
    childScope.cancel()
  }

  companion object {
    private val logger = LoggerFactory.getLogger(DockerSocketToTcpForwarder::class.java)

    /**
     * Forward bidirectional: Socket <===> stdin, stdout of [process]
     */
    internal suspend fun startBidirectionalForwardingFor(process: Process, clientSocket: SocketChannel) {
      process.inputStream.createChannel().use { processInput ->
        // set after forwardBidirectionally scope.close() for flush
        process.outputStream.createChannel(true).use { processOutput ->
          coroutineScope {
            clientSocket.forwardBidirectionally(processInput, processOutput)
          }
        }
      }
    }

    /**
     * One accepted client connection wired both ways to the process channels.
     */
    private suspend fun SocketChannel.forwardBidirectionally(processInput: ReadableByteChannel, processOutput: WritableByteChannel): Result<Unit> = coroutineScope {
      val clientSocket = this@forwardBidirectionally
      logger.trace("Accept connection from {}", clientSocket.remoteAddress)

      // Process-to-client copying runs concurrently in this function's own scope, while
      // client-to-process copying runs in this call below.
      val processToClientJob = async { processInput.copyTo(clientSocket) }

      // The process-to-client job is stopped whether the client-to-process transfer completes or throws
      try {
        // Failures of the client-to-process transfer come back as a Result rather than being thrown.
        safeCatching { clientSocket.copyTo(processOutput) }
      }
      finally {
        logger.trace("Cancelling process to client transferring job")
        // Waits until the concurrent transfer has actually stopped, so both directions are done when
        // this returns.
        processToClientJob.cancelAndJoin()
        logger.trace("Process to client transferring job is cancelled")
      }
    }
  }
}

private fun ServerSocketChannel.acceptClientSocket(): SocketChannel = accept()
