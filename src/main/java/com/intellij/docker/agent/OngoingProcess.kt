package com.intellij.docker.agent

import java.io.Closeable

/**
 * A pull or push the engine is running; closing it stops following the engine's stream.
 */
interface OngoingProcess : Closeable {
  /** Suspends until the engine has finished; the failure of the pull or push is thrown here. */
  suspend fun waitForCompletion()
}
