// Stand-in for the HTTP client framework's logging helpers: only the members this project calls.
package io.ktor.util.logging

import org.slf4j.Logger

/** Logs [exception] at error level with its message. */
fun Logger.error(exception: Throwable) {
  error(exception.message ?: "Exception of ${exception::class}", exception)
}
