/*
 * Streams the output of an asynchronous docker-java command into a TTY terminal pipe. `start`
 * builds the command with `cmd()`, runs it with the callback from `callback()`, and blocks until
 * the engine begins streaming. The inner callback turns each frame's LF line endings into CRLF and
 * queues the bytes on `outToTerminalChannel`. Closing runs both ways: the callback's `close`
 * closes the pipe, and the pipe's `close` calls the stored function that closes the callback's
 * stream.
 */
package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.AsyncDockerCmd
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.StreamType
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import java.io.Closeable
import java.io.IOException
import kotlinx.coroutines.channels.trySendBlocking
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class DockerAsyncCmdAbstractPipe<CMD_T : AsyncDockerCmd<CMD_T, Frame>>(
  protected val context: DockerAgentContext,
) : DockerTerminalPipe.WithTty(context.agent.scope) {

  companion object {
    private val logger: Logger = LoggerFactory.getLogger(DockerAsyncCmdAbstractPipe::class.java)
  }

  /**
   * Set in `onStart`, so the pipe can close the stream. It is volatile because `onStart` and the
   * pipe's `close` may run on different threads.
   */
  @Volatile
  private var myCloseFunction: (() -> Unit)? = null

  fun start(): DockerTerminalPipe {
    // Returns once the engine streams, so that what the process writes from then on reaches the pipe.
    cmd().use { cmd ->
      cmd.exec(callback()).awaitStarted()
    }
    return this
  }

  protected abstract fun cmd(): CMD_T
  protected abstract fun callback(): AgentResultCallbackTemplate.Adapter<Frame>

  protected open inner class MyDockerResultCallback : AgentResultCallbackTemplate.Adapter<Frame>() {

    protected open fun beforeClose() {
      setShowCursor(false)
      printInfo(DockerAgentBundle.message("DockerAsyncCmdAbstractPipe.disconnected.from.container"))
    }

    protected open fun beforeStart() {
    }

    final override fun onStart(stream: Closeable?) {
      beforeStart()

      // This captures the superclass `close`, not this class's `close`, so closing the pipe does
      // not re-enter `close` on the pipe.
      myCloseFunction = { super.close() }

      super.onStart(stream)
    }

    override fun onNext(frame: Frame?) {
      frame?.let {
        // the terminal expects CRLF line endings
        val buffer = String(it.payload, Charsets.UTF_8).replace("\n", "\r\n").toByteArray(Charsets.UTF_8)
        try {
          when (it.streamType) {
            StreamType.STDOUT, StreamType.RAW, StreamType.STDERR -> {
              // This blocks until the channel accepts the bytes, and stderr shares the channel
              // with stdout.
              outToTerminalChannel.trySendBlocking(buffer)
            }
            else -> {
              LoggerFactory.getLogger(MyDockerResultCallback::class.java).error("unknown stream type:" + it.streamType)
            }
          }
        }
        catch (iox: IOException) {
          onError(iox)
        }
      }
    }

    final override fun close() {
      // The disconnect notice is printed before the stream and the pipe close, while the terminal
      // still accepts output.
      beforeClose()
      super.close()
      this@DockerAsyncCmdAbstractPipe.close()
    }
  }

  final override fun close() {
    // This is null before `onStart`, so closing earlier only closes the pipe itself.
    myCloseFunction?.invoke()
    super.close()
  }
}
