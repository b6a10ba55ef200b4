// Stand-in for the IDE's promise (org.jetbrains.concurrency.Promise): a result that comes later, or an error.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture

interface Promise<T> {
  val future: CompletableFuture<T>

  fun onSuccess(handler: (T) -> Unit): Promise<T> = apply { future.thenAccept(handler) }

  fun onError(handler: (Throwable) -> Unit): Promise<T> = apply { future.exceptionally { handler(it.cause ?: it); null } }
}
