package com.intellij.docker.agent.client

import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * A socket whose bytes are a process's stdin and stdout (e.g. `docker system dial-stdio`): what is
 * written goes to the process, what it prints is read. The process is started with the socket, and
 * closing the socket ends it.
 */
class ProcessBasedDummySocket(processCreator: () -> Process) : Socket() {
  private val process = processCreator()

  override fun getInputStream(): InputStream = process.inputStream

  override fun getOutputStream(): OutputStream = process.outputStream

  override fun isConnected(): Boolean = process.isAlive

  override fun shutdownOutput() = process.outputStream.close()

  override fun close() {
    process.destroy()
    super.close()
  }
}
