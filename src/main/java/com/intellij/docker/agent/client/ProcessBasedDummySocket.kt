package com.intellij.docker.agent.client

import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.TimeUnit

/**
 * A socket whose bytes are a process's stdin and stdout (e.g. `docker system dial-stdio`): what is
 * written goes to the process, what it prints is read. The process is started with the socket;
 * closing the socket closes the process's stdin, and a process still running a while after that is
 * ended.
 */
class ProcessBasedDummySocket(processCreator: () -> Process) : Socket() {
  /**
   * The process starts when the socket is constructed, before anything connects.
   */
  private val process = processCreator()

  override fun getInputStream(): InputStream = process.inputStream

  override fun getOutputStream(): OutputStream = process.outputStream

  /**
   * Closing stdin gives the process end of input while its output can still be read.
   */
  override fun shutdownOutput() = process.outputStream.close()

  override fun close() {
    // A failure closing stdin must not keep close from ending the process.
    runCatching { process.outputStream.close() }
    // Waits at most 2 seconds without blocking close; destroy runs whether the process has exited
    // or the wait timed out.
    process.onExit().completeOnTimeout(process, 2, TimeUnit.SECONDS).thenRun { process.destroy() }
    super.close()
  }
}
