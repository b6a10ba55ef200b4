/*
 * Tracks the terminal size reported through a resize handler and exposes it to the agent. Each
 * resize stores the latest columns and rows, queues the size on a buffered channel for one
 * collector, and then calls an overridable hook. close shuts the channel before the parent closes,
 * which ends any collection. WithTty sends colored status messages through a TtySink that wraps
 * its own print. print logs escaped text at trace level and pushes the bytes onto
 * outToTerminalChannel.
 */
package com.intellij.docker.agent.terminal.pipe

import com.intellij.docker.agent.progress.TtySink
import com.intellij.remoteServer.agent.util.log.TerminalListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.consumeAsFlow
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Pipe for docker agent.
 */
open class DockerTerminalPipe(parentCoroutineScope: CoroutineScope) : SimpleTerminalPipe(parentCoroutineScope) {

  /**
   * Both values start at 0 until the first resize, and only ttyResizeHandler writes them.
   */
  var terminalColumns: Int = 0
    private set
  var terminalRows: Int = 0
    private set

  /**
   * trySend fails without suspending when this buffer is full or the channel is closed, so the
   * resize handler never blocks.
   */
  private val myTtyResizeChanel = Channel<TerminalSize>(Channel.BUFFERED)

  val ttyResizeHandler: TerminalListener.TtyResizeHandler = TerminalListener.TtyResizeHandler { width: Int, height: Int ->
    terminalColumns = width
    terminalRows = height
    // The send result is ignored, so a dropped size still updates the fields and still reaches
    // onTerminalResized.
    myTtyResizeChanel.trySend(TerminalSize(width, height))
    onTerminalResized(width, height)
  }

  /**
   * Called when [ttyResizeHandler] is a caller.
   */
  protected open fun onTerminalResized(width: Int, height: Int) {
  }

  @ApiStatus.Experimental
  @ApiStatus.Internal
  suspend fun listenTerminalResizing(block: (TerminalSize) -> Unit) {
    // consumeAsFlow can be collected only once, and the channel is cancelled when collection ends.
    myTtyResizeChanel.consumeAsFlow().collect(block)
  }

  override fun close() {
    // Closing the channel first lets a running collector drain the buffered sizes and return
    // before the parent cleanup.
    myTtyResizeChanel.close()
    super.close()
  }

  data class TerminalSize(val columns: Int, val row: Int)

  open class WithTty(parentCoroutineScope: CoroutineScope) : DockerTerminalPipe(parentCoroutineScope), DockerMessagesPrinter {

    /**
     * Every sink write goes through the synchronized print, so colored and plain output share one
     * ordered path.
     */
    private val ttySink: TtySink = TtySink.wrap { print(it) }

    fun asTtySink(): TtySink = ttySink

    override fun printSuccess(success: String) = ttySink.coloredTtyPrintln(success, TtySink.Colors.GREEN)

    override fun printWarning(warning: String) = ttySink.coloredTtyPrintln(warning, TtySink.Colors.ORANGE)

    override fun printInfo(info: String) = ttySink.coloredTtyPrintln(info, TtySink.Colors.BLUE)

    override fun printError(error: String) = ttySink.coloredTtyPrintln(error, TtySink.Colors.RED)

    @JvmOverloads
    fun println(text: @Nls String = "") = ttySink.ttyPrintln(text)

    @Synchronized
    fun print(text: @Nls String) {
      if (Log.logger.isTraceEnabled) {
        // ESC becomes ^, and CR and LF become visible escapes, so each trace entry stays on one
        // line.
        val safeText = text.replace('\u001B', '^').replace("\r", "\\r").replace("\n", "\\n")
        Log.logger.trace(safeText)
      }
      // trySendBlocking blocks this thread while the channel is full, and the held monitor keeps
      // concurrent prints in order.
      outToTerminalChannel.trySendBlocking(text.toByteArray())
    }

    fun setShowCursor(show: Boolean): WithTty = also { ttySink.ttyCursorShow(show) }

    fun clearScreen() {
      ttySink.ttyClearScreen()
    }

    companion object {
      /**
       * Returns null for any printer that is not a WithTty.
       */
      fun DockerMessagesPrinter.asPipe(): WithTty? = this as? WithTty
    }
  }

  companion object Log {
    private val logger: Logger = LoggerFactory.getLogger(DockerTerminalPipe::class.java)
  }

}
