package com.intellij.docker.agent.impl

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body used by [OngoingProcessResultCallbackBase.waitForCompletion]: runs the blocking
 * [OngoingProcessResultCallbackBase.awaitCompletion] and returns its result.
 */
internal class OngoingProcessResultCallbackBaseWaitForCompletionClosure2x1(
  private val receiver: OngoingProcessResultCallbackBase,
) : suspend (CoroutineScope) -> Any? {

  /**
   * The scope argument is ignored, and the coroutine stays blocked for as long as awaitCompletion
   * blocks.
   */
  override suspend fun invoke(scope: CoroutineScope): Any? = receiver.awaitCompletion()
}
