package com.intellij.docker.agent

import java.nio.channels.SocketChannel
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend-lambda object that waits for and returns the next client connection on the forwarder's
 * server socket.
 */
internal class DockerSocketToTcpForwarderClientSocketClosure1x1x1(
  private val forwarder: DockerSocketToTcpForwarder,
) : suspend (CoroutineScope) -> SocketChannel {
  override suspend fun invoke(scope: CoroutineScope): SocketChannel =
    forwarder.serverSocket.accept()
}
