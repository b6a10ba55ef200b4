// Stand-in for the IDE's environment access API result type (com.intellij.platform.eel.EelResult): only the members this project calls.
package com.intellij.platform.eel

sealed interface EelResult<out P, out E> {
  interface Ok<out P> : EelResult<P, Nothing> {
    val value: P
  }

  interface Error<out E> : EelResult<Nothing, E> {
    val error: E
  }
}

/** The value, or an exception telling the error. */
fun <T, E> EelResult<T, E>.getOrThrow(): T = when (this) {
  is EelResult.Ok -> value
  is EelResult.Error -> throw (error as? Throwable ?: IllegalStateException(error.toString()))
}
