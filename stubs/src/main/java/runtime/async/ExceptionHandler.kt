// Stand-in for the hosted service SDK's retry decision (runtime.async.ExceptionHandler): true retries the failed
// attempt (counted from 1); throwing ends the retries.
package runtime.async

fun interface ExceptionHandler {
  suspend fun handle(e: Throwable, attempts: Int): Boolean
}
