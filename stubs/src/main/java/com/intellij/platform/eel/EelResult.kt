/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel

sealed interface EelResult<out T, out E> {
  data class Ok<out T>(val value: T) : EelResult<T, Nothing>
  data class Error<out E>(val error: E) : EelResult<Nothing, E>
}

/** The value, or an exception telling the error. */
fun <T, E> EelResult<T, E>.getOrThrow(): T = when (this) {
  is EelResult.Ok -> value
  is EelResult.Error -> throw (error as? Throwable ?: IllegalStateException(error.toString()))
}
