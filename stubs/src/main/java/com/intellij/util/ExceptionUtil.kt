// Stand-in for the IDE's exception helpers (com.intellij.util.ExceptionUtil).
package com.intellij.util

object ExceptionUtil {
  /** Whether [e] or one of its causes is a [cause]. */
  @JvmStatic
  fun causedBy(e: Throwable?, cause: Class<*>): Boolean =
    generateSequence(e) { it.cause.takeIf { c -> c !== it } }.any { cause.isInstance(it) }
}
