/*
 * Passes connection stages to a plain listener: the current stage first, then the stage of every
 * value the state flow emits, for as long as the collecting coroutine runs.
 */
package com.intellij.spaceport.gateway.connection

import com.intellij.spaceport.gateway.web.flow.v2.ConnectionStage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class SpaceConnectionStageForwarder(
  private val listener: (ConnectionStage) -> Unit,
  private val flow: SpaceConnectionFlow,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    listener(flow.connectionState.value.stage)
    flow._connectionState.collectLatest {
      listener(it.stage)
    }
  }
}
