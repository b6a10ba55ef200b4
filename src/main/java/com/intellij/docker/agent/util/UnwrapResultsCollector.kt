/*
 * Adapts a collector of plain values to accept Result items; a wrapped failure is rethrown instead
 * of emitted.
 */
package com.intellij.docker.agent.util

import kotlinx.coroutines.flow.FlowCollector

class UnwrapResultsCollector<T>(private val unsafeFlow: FlowCollector<T>) : FlowCollector<Result<T>> {
  override suspend fun emit(value: Result<T>) {
    unsafeFlow.emit(value.getOrThrow())
  }
}
