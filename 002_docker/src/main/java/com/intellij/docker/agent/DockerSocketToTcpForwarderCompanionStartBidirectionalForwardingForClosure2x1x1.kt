package com.intellij.docker.agent

import com.intellij.docker.agent.util.safeCatching
import java.nio.channels.ReadableByteChannel
import java.nio.channels.SocketChannel
import java.nio.channels.WritableByteChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin

/**
 * One accepted client connection wired both ways to the process channels.
 */
internal class DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForClosure2x1x1(
  private val clientSocket : SocketChannel,
  private val processInput : ReadableByteChannel,
  private val processOutput: WritableByteChannel,
) : suspend (CoroutineScope) -> Result<Unit> {
  override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
    DockerSocketToTcpForwarder.logger.trace("Accept connection from {}", clientSocket.remoteAddress)

    // Process-to-client copying runs concurrently in the given scope, while client-to-process
    // copying runs in this call below.
    val processToClientJob = scope.async(
      block = DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForProcessToClientTransferringClosure2x1x1x1(processInput, clientSocket)
    )

    // The process-to-client job is stopped whether the client-to-process transfer completes or throws
    return try {
      // Failures of the client-to-process transfer come back as a Result rather than being thrown.
      safeCatching(DockerSocketToTcpForwarderCompanionStartBidirectionalForwardingForClosure2x1x1x1(clientSocket, processOutput))
    }
    finally {
      DockerSocketToTcpForwarder.logger.trace("Cancelling process to client transferring job")
      // Waits until the concurrent transfer has actually stopped, so both directions are done when
      // this returns.
      processToClientJob.cancelAndJoin()
      DockerSocketToTcpForwarder.logger.trace("Process to client transferring job is cancelled")
    }
  }
}
