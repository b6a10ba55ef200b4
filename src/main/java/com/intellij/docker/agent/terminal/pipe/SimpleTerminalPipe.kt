/*
 * Bridges a terminal and a process through byte-array channels: a coroutine forwards each chunk
 * written to terminalInput to the process-side stdin, then re-emits it to transferTerminalInputTo
 * collectors, while subclasses feed outToTerminalChannel for terminalOutput to read. close cancels
 * the shared child scope, then closes the streams.
 */
package com.intellij.docker.agent.terminal.pipe

import com.intellij.platform.util.coroutines.childScope
import com.intellij.platform.util.coroutines.channel.ChannelInputStream
import com.intellij.platform.util.coroutines.channel.ChannelOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

abstract class SimpleTerminalPipe(parentCoroutineScope: CoroutineScope) : DockerBasePipe {


  private val myScope: CoroutineScope = parentCoroutineScope.childScope(supervisor = false)

  /** Data written here is read from [terminalOutput] */
  protected val outToTerminalChannel: Channel<ByteArray> = Channel(Channel.UNLIMITED)

  /**
   * Rendezvous, so each write to terminalInput waits until the forwarding coroutine takes the
   * chunk.
   */
  private val myTerminalInputChannel: Channel<ByteArray> = Channel(Channel.RENDEZVOUS)

  /**
   * channel pass through all input action
   */
  private val mySendToProcessChannel: Channel<ByteArray> = Channel(Channel.RENDEZVOUS)

  protected val stdin: InputStream = ChannelInputStream.forArrays(myScope, mySendToProcessChannel)

  @Volatile
  private var myIsClosed: Boolean = false

  val terminalInput: OutputStream = ChannelOutputStream.forArrays(myTerminalInputChannel)
  val terminalOutput: InputStream = ChannelInputStream.forArrays(myScope, outToTerminalChannel)

  /** Re-emits every terminal input chunk for [transferTerminalInputTo] */
  private val myTerminalInputFlow: MutableSharedFlow<ByteArray> = MutableSharedFlow()

  init {
    // forward terminal input both to the process and to flow subscribers
    myScope.launch {
      myTerminalInputChannel.consumeEach {
        // Suspends until stdin is read, so flow subscribers see a chunk only after the process
        // side consumes it.
        mySendToProcessChannel.send(it)
        // The flow has no replay, so chunks emitted before a collector subscribes are not
        // delivered to it.
        myTerminalInputFlow.emit(it)
      }
    }
  }

  override fun close() {
    myIsClosed = true
    myScope.cancel()
    terminalInput.close()
    terminalOutput.close()
    stdin.close()
  }

  /**
   * Shared-flow collection never ends normally, so this returns only on cancellation or a write
   * failure, whose IOException is logged, not thrown.
   */
  suspend fun transferTerminalInputTo(stream: OutputStream) {
    try {
      myTerminalInputFlow.collect {
        stream.write(it)
        stream.flush()
      }
    }
    catch (e: IOException) {
      LoggerFactory.getLogger(SimpleTerminalPipe::class.java).error(e.message, e)
    }
  }

  override fun isClosed(): Boolean = myIsClosed
}
