// Stand-in for the remote-development helpers on rd lifetimes (com.intellij.remoteDev.util).
package com.intellij.remoteDev.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs [action] when the lifetime ends, or now when it has ended; a failing action is only reported. */
fun Lifetime.onTerminationOrNowSafe(action: () -> Unit) = onTermination {
  runCatching(action).onFailure { System.err.println("Termination action failed: $it") }
}

/** Runs [action] when the lifetime ends, or now when it has ended. */
fun Lifetime.onTerminationOrNow(action: () -> Unit) = onTermination(action)
