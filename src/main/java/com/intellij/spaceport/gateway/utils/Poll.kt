package com.intellij.spaceport.gateway.utils

import com.intellij.openapi.diagnostic.Logger
import com.intellij.spaceport.gateway.launchBackground
import com.intellij.util.ExceptionUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import libraries.coroutines.extra.Lifetimed

private val LOG = Logger.getInstance("Lifetimed.poll")

/**
 * Suspends until the first call to api succeeds, so the returned flow always starts with a value;
 * if the first call fails with a non-ignored exception, that exception is rethrown here instead.
 */
suspend fun <T> Lifetimed.poll(
  name: String,
  pollingOptions: PollingOptions = PollingOptions(),
  onException: (Throwable) -> Unit = {},
  api: suspend () -> T
): PolledStateFlow<T> {
  // Completed once only, with the state on the first success or exceptionally on the first fatal
  // failure; later outcomes go to onException.
  val deferred = CompletableDeferred<MutableStateFlow<T>>()

  launchBackground {
    val nullableState = MutableStateFlow<T?>(null)
    // The state is only handed out after the first successful poll has set a value
    @Suppress("UNCHECKED_CAST")
    val state = nullableState as MutableStateFlow<T>
    while (true) {
      try {
        state.value = api()
        if (!deferred.isCompleted) deferred.complete(state)
      }
      catch (e: Throwable) {
        // Ignored failures keep the previous value and retry after the interval, so a transient
        // IOException never ends polling.
        if (shouldIgnoreException(pollingOptions, e)) {
          LOG.info("Ignored exception while polling $name - [${e::class.simpleName}]: ${e.message}")
        } else {
          if (e is CancellationException) LOG.debug("Exception while polling $name", e) else LOG.info("Exception while polling $name", e)
          if (!deferred.isCompleted) deferred.completeExceptionally(e) else onException(e)
          // Any non-ignored exception, cancellation included, stops the loop for good; the flow
          // then keeps its last value.
          return@launchBackground
        }
      }
      delay(pollingOptions.intervalMilliseconds)
    }
  }

  val mutableStateFlow = deferred.await()
  return object : PolledStateFlow<T>, StateFlow<T> by mutableStateFlow {
    override suspend fun forceUpdate() {
      // Runs on the caller's coroutine, outside the loop, and its exceptions go to the caller, not
      // to onException.
      mutableStateFlow.value = api()
    }
  }
}

private fun shouldIgnoreException(pollingOptions: PollingOptions, e: Throwable): Boolean {
  if (pollingOptions.ignoreExceptions.any { it.isInstance(e) }) return true
  if (pollingOptions.ignoreCauses.any { ExceptionUtil.causedBy(e, it.java) }) return true
  return false
}
