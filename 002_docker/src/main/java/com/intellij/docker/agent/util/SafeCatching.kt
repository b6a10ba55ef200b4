package com.intellij.docker.agent.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs [block] in its own scope and returns its failure as a [Result], like [runCatching], but a
 * cancellation is thrown on so that it still stops the caller.
 */
suspend fun <T> safeCatching(block: suspend CoroutineScope.() -> T): Result<T> =
  try {
    Result.success(coroutineScope(block))
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    Result.failure(e)
  }
