// Stand-in for the IDE's settable promise (org.jetbrains.concurrency.AsyncPromise).
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture

open class AsyncPromise<T> : Promise<T> {
  override val future = CompletableFuture<T>()

  fun setResult(result: T) {
    future.complete(result)
  }

  fun setError(error: Throwable) {
    future.completeExceptionally(error)
  }

  fun setError(error: String) = setError(RuntimeException(error))
}
