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
