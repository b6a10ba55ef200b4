package com.intellij.spaceport.gateway.utils

import kotlinx.coroutines.flow.StateFlow

/**
 * Values are never null once obtained from poll; the nullable type comes from the shared state.
 */
interface PolledStateFlow<T> : StateFlow<T?> {
  suspend fun forceUpdate()
}
