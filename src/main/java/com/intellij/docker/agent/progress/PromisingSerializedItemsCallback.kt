package com.intellij.docker.agent.progress

import com.github.dockerjava.api.model.ResponseItem
import com.intellij.docker.agent.util.toJson
import java.io.Closeable
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue

/**
 * Hands the engine's messages on as a queue of JSON-serialized [DockerResponseItem]s, which [promise] gets once
 * the engine has answered; an empty array ends the queue. A failure before the answer fails [promise], a later
 * one is the last item.
 */
class PromisingSerializedItemsCallback<T : ResponseItem>(private val promise: CompletableFuture<BlockingQueue<ByteArray>>)
  : AgentResultCallbackTemplate<PromisingSerializedItemsCallback<T>, T>() {
  private val queue = LinkedBlockingQueue<ByteArray>()

  override fun onStart(stream: Closeable?) {
    super.onStart(stream)
    // Once completed here, the promise can no longer fail, so later errors go into the queue
    // instead.
    promise.complete(queue)
  }

  override fun onNext(item: T) {
    queue.put(DockerResponseItem.fromAgentItem(item).build().toJson().toByteArray())
  }

  override fun onComplete() {
    // END after the last item tells the consumer that no more items follow.
    queue.put(END)
    super.onComplete()
  }

  override fun doOnError(throwable: Throwable) {
    // completeExceptionally returns false once onStart has completed the promise. The error is
    // then queued as an item, followed by END.
    if (!promise.completeExceptionally(throwable)) {
      queue.put(DockerResponseItem(error = throwable.message).toJson().toByteArray())
      queue.put(END)
    }
  }

  companion object {
    val END: ByteArray = ByteArray(0)
  }
}
