/*
 * Decides, for one polled dev env snapshot, whether it is ready to connect, and pushes it toward
 * readiness along the way. Each call logs the raw state, passes the derived status to the
 * callback, and returns true only for Active or Unhealthy. Hibernated or inactive envs get an
 * activate request, and failed ones get a restart request; both return false so the env can be
 * checked again. Unrecoverable states throw.
 */
package com.intellij.spaceport.gateway

import circlet.rd.api.RdWorkspaceState
import com.intellij.spaceport.gateway.client.SpaceGatewayApi
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.client.data.status

internal class DevEnvActivationCheck(
  private val onStatusUpdate: (RdWorkspaceState) -> Unit,
  private val api: SpaceGatewayApi
) : suspend (RdWorkspace) -> Boolean {
  override suspend fun invoke(devEnvVal: RdWorkspace): Boolean {
    SpaceGatewayRdConnectionUtils.LOG.info("Dev env state is `${devEnvVal.state}`${devEnvVal.stateReason?.let { " with reason `$it`" } ?: ""}")
    onStatusUpdate(devEnvVal.status)
    // Branches on the derived status, while the log lines above and below print the raw state.
    return when (devEnvVal.status) {
      RdWorkspaceState.Hibernated,
      RdWorkspaceState.Inactive -> {
        SpaceGatewayRdConnectionUtils.LOG.info("Activate hibernated dev env")
        api.activateWorkspace(devEnvVal.id)
        false
      }
      RdWorkspaceState.Hibernating,
      RdWorkspaceState.Initializing,
      RdWorkspaceState.Activating,
      RdWorkspaceState.Restarting,
      RdWorkspaceState.Created -> false
      RdWorkspaceState.Unhealthy -> {
        SpaceGatewayRdConnectionUtils.LOG.info("Dev env is active, but IDE is possibly not responding")
        true
      }
      RdWorkspaceState.Active -> true
      RdWorkspaceState.Failed -> {
        SpaceGatewayRdConnectionUtils.LOG.info("Restart failed dev env")
        api.restartWorkspace(devEnvVal.id)
        false
      }
      // Throws instead of returning false, so these states cannot be read as "not ready yet".
      RdWorkspaceState.FailedToStart,
      RdWorkspaceState.Deleting,
      RdWorkspaceState.Deleted -> {
        SpaceGatewayRdConnectionUtils.LOG.info("Dev env is in state which can't be automatically activated (${devEnvVal.state})")
        throw SpaceGatewayRdConnectionUtils.UnexpectedDevEnvStateException(devEnvVal)
      }
    }
  }
}
