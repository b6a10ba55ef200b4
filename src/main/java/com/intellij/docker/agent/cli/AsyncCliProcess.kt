package com.intellij.docker.agent.cli

import java.io.OutputStream
import kotlinx.coroutines.Deferred

/**
 * A started process and the result that it gives when it ends.
 */
class AsyncCliProcess<T>(val process: Process, private val result: Deferred<T>) {
  /** The process's standard input. */
  val outputStream: OutputStream get() = process.outputStream

  /**
   * Suspends until the process has ended and its result is produced; a failure of the producer is
   * thrown here.
   */
  suspend fun await(): T = result.await()
}
