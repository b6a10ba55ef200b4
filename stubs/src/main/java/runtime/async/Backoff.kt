// Stand-in for the hosted service SDK's backoff (runtime.async.backoff): runs [body] again after a growing delay
// while the handler says so; a false answer rethrows the failure.
package runtime.async

import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException

suspend fun <T> backoff(handler: ExceptionHandler, body: suspend () -> T): T {
  var attempts = 0
  var pause = 100L
  while (true) {
    try {
      return body()
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Throwable) {
      attempts++
      if (!handler.handle(e, attempts)) throw e
      delay(pause)
      pause = (pause * 2).coerceAtMost(5_000)
    }
  }
}

suspend fun <T> backoff(shouldRetry: suspend (Throwable, Int) -> Boolean, body: suspend () -> T): T =
  backoff(ExceptionHandler { e, attempts -> shouldRetry(e, attempts) }, body)
