// Stand-in for the IDE's promise (org.jetbrains.concurrency.Promise): a result that comes later, or an error.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

interface Promise<T> {
  val future: CompletableFuture<T>

  fun onSuccess(handler: (T) -> Unit): Promise<T> = apply { future.thenAccept(handler) }

  fun onError(handler: (Throwable) -> Unit): Promise<T> = apply { future.exceptionally { handler(it.cause ?: it); null } }

  fun blockingGet(timeout: Int, unit: TimeUnit = TimeUnit.MILLISECONDS): T? = future.get(timeout.toLong(), unit)

  fun isSucceeded(): Boolean = future.isDone && !future.isCompletedExceptionally
}
