package com.intellij.docker.ui.utils

import com.intellij.docker.agent.progress.DockerCallbackWithTtySink
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.DockerResponseItem.AuxDetail
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.util.defaultJsonMapper
import com.intellij.execution.process.ProcessIOExecutorService
import com.fasterxml.jackson.module.kotlin.readValue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

/** Shows an engine's pull or build messages on a terminal ([ttySink]) as they come. */
class DockerRedirectToTerminal(private val ttySink: TtySink) {
  /**
   * Reads the queue of JSON messages until its end (an empty array) and completes with the aux details they held; a
   * message with an error fails the result with it, after it is shown.
   */
  fun redirectToTerminalLater(channel: CompletableFuture<BlockingQueue<ByteArray>>): CompletableFuture<List<AuxDetail>> =
    channel.thenApplyAsync({ queue ->
      val handler = DockerCallbackWithTtySink.TtyHandler(ttySink)
      val details = mutableListOf<AuxDetail>()
      var error: String? = null
      while (true) {
        // take blocks until the next message arrives. It runs on the IO executor, so the calling
        // thread is never held up.
        val bytes = queue.take()
        if (bytes.isEmpty()) break
        // A message that is not valid JSON fails the result with the mapper's exception, and the
        // rest of the queue is left unread.
        val item = defaultJsonMapper.readValue<DockerResponseItem>(bytes)
        handler.handleItem(item)
        item.aux?.let { details += it }
        // A later error replaces an earlier one; only the last is thrown.
        if (item.error != null) error = item.error
      }
      // Thrown only after the whole queue has been read and shown.
      error?.let { throw IllegalStateException(it) }
      details
    }, ProcessIOExecutorService.INSTANCE)
}
