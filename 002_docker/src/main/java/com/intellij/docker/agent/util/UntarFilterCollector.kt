package com.intellij.docker.agent.util

import kotlinx.coroutines.flow.FlowCollector

class UntarFilterCollector<T>(private val thisUnsafeFlow: FlowCollector<TarEntryWrapper>) : FlowCollector<TarEntryWrapper> {
  override suspend fun emit(value: TarEntryWrapper) {
    val (_, entry) = value
    if (entry.isSymbolicLink || entry.isLink) return
    thisUnsafeFlow.emit(value)
  }
}
