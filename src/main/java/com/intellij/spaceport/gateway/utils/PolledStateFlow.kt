package com.intellij.spaceport.gateway.utils

import kotlinx.coroutines.flow.StateFlow

/**
 * The value is the last one polled; poll hands the flow out only after the first poll.
 */
interface PolledStateFlow<T> : StateFlow<T> {
  suspend fun forceUpdate()
}
