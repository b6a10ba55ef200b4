/*
 * Watches the dev environment's state flow and ends the connection when the environment leaves the
 * states the caller expects. Each emitted workspace is classified in order: Failed first, then
 * membership in disconnectedStatuses, then anything outside expectedStatus. Each of these cases
 * writes a final SpaceConnectionState into flow._connectionState before terminating lt. A state in
 * expectedStatus that no earlier case matches changes nothing.
 */
package com.intellij.spaceport.gateway.connection

import circlet.rd.api.RdWorkspaceState
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.client.data.visibleString
import com.intellij.spaceport.gateway.client.data.status
import com.intellij.spaceport.gateway.client.data.stateReasonPresentation
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import libraries.coroutines.extra.LifetimeSource

internal class SpaceConnectionDevEnvStatusWatcher(
  private val devEnv: StateFlow<RdWorkspace>,
  private val flow: SpaceConnectionFlow,
  private val lt: LifetimeSource,
  private val disconnectedStatuses: List<RdWorkspaceState>,
  private val expectedStatus: List<RdWorkspaceState>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Every emission is checked, including the current value that a StateFlow delivers as soon as
    // collection starts.
    devEnv.collect { devEnvVal ->
      when (val devEnvStatus = devEnvVal.status) {
        // Failed is tested first, so it yields a Failed state with the reason text even if Failed
        // is also listed in disconnectedStatuses.
        RdWorkspaceState.Failed -> {
          SpaceConnectionFlow.LOG.info("Dev env is in failed state with following reason: ${devEnvVal.stateReason}")
          flow._connectionState.update {
            SpaceConnectionState.Failed(
              SpaceportGatewayBundle.message("connections.status.dev.env.failed", stateReasonPresentation(devEnvVal.stateReason)),
              flow.devEnvLink
            )
          }
          lt.terminate()
        }
        in disconnectedStatuses -> {
          SpaceConnectionFlow.LOG.info("SpaceConnection: Dev env is in state `${devEnvVal.state}` with reason `${devEnvVal.stateReason}`")
          flow._connectionState.update {
            SpaceConnectionState.Disconnected
          }
          lt.terminate()
        }
        // This branch is reached only for states not caught above. For example, a state that is in
        // disconnectedStatuses and missing from expectedStatus is reported as Disconnected, not as
        // unexpected.
        !in expectedStatus -> {
          SpaceConnectionFlow.LOG.info("Dev env is in unexpected state `${devEnvVal.state}` with reason `${devEnvVal.stateReason}`")
          flow._connectionState.update {
            SpaceConnectionState.Failed(
              SpaceportGatewayBundle.message("dev.env.open.in.ide.status.unexpected", devEnvStatus.visibleString),
              flow.devEnvLink
            )
          }
          lt.terminate()
        }
        else -> {}
      }
    }
  }
}
