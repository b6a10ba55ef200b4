/*
 * Runs as a suspend callback that performs the first connection with the builder's context and
 * hands the resulting connection handle and optional host status to a shared deferred.
 */
package com.intellij.clouds.docker.gateway.deploy

import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.api.GatewayConnectionHandle
import kotlin.Pair
import kotlinx.coroutines.CompletableDeferred

internal class DevcontainerInServiceViewGatewayBuilderPerformFirstConnection(
  private val connectPromise: CompletableDeferred<Pair<GatewayConnectionHandle, UnattendedHostStatus?>>,
  private val builder: DevcontainerInServiceViewGatewayBuilder,
) : suspend () -> Unit {

  override suspend fun invoke() {
    // If the deferred is already completed, complete returns false and this result is dropped; a
    // thrown exception leaves it pending.
    connectPromise.complete(performFirstConnection(builder.context))
  }
}
