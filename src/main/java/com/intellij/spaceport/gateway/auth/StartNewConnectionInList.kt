/*
 * Signs in to the server with the authorization code, loads the workspace and its instance type,
 * then opens a connection to it. run suspends for the network calls and launches the UI steps on
 * the given scope with Dispatchers.EDT. If authorization throws, the error dialog is the only UI
 * step launched, and no workspace data is fetched. Otherwise the frozen-instance notice, when
 * needed, comes before connecting.
 */
package com.intellij.spaceport.gateway.auth

import circlet.platform.client.property
import circlet.platform.client.resolve
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.rdInstanceTypesService
import circlet.rd.api.impl.rdWorkspaceService
import circlet.rd.api.spaceport.RdInstanceTypeDetailsDTO
import circlet.rd.api.spaceport.RdInstanceTypeIdentifier

import com.intellij.openapi.application.EDT
import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.list.SpaceGatewayFrozenDevEnvDialog
import com.intellij.spaceport.gateway.web.flow.v2.SpaceConnectionData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StartNewConnectionInList(
  private val connectionData: SpaceConnectionData
) {

  suspend fun run(scope: CoroutineScope) {
    val space = try {
      SpaceAuthWithCode.authorize(connectionData.spaceServer, connectionData.authCode, connectionData.context)
    }
    catch (ex: Exception) {
      scope.launch(Dispatchers.EDT) {
        startNewConnectionInListSpace(ex, connectionData)
      }
      return
    }

    // The !! throws when no workspace has this id, and that exception is not caught here, so it
    // leaves run.
    val envInfo = rdWorkspaceService(space.client.api).getById(connectionData.workspaceId)!!.resolve()
    val instanceTypeDetails: RdInstanceTypeDetailsDTO? = envInfo.instanceTypeId?.let {
      rdInstanceTypesService(space.client.api).find(RdInstanceTypeIdentifier.InstanceTypeId(it))
    }

    // True when at least one compute resource has a connection marked frozen. A missing instance
    // type, missing resources or a null connection all count as false. For example, resources with
    // connections [frozen=false, null] give false.
    val clusterPrepMode = instanceTypeDetails?.computeResources?.any { it.connection?.frozen ?: false } ?: false

    scope.launch(Dispatchers.EDT) {
      startNewConnectionInListDevEnv(connectionData, space, envInfo, clusterPrepMode)
    }
  }
}

/** Tells that signing in for [connectionData] failed, as the web link does. */
internal fun startNewConnectionInListSpace(error: Exception, connectionData: SpaceConnectionData) {
  // A bundled generic message is used when the exception carries no message.
  val message = error.message ?: SpaceportGatewayBundle.message("dev.env.open.in.ide.status.unexpected.error")
  SpaceWebLinkHandler.AuthErrorDialog(message, connectionData.workspaceLink).show()
}

/** Connects to [devEnv] through its connect view model in the list, after telling of a frozen instance type. */
internal fun startNewConnectionInListDevEnv(connectionData: SpaceConnectionData, space: Workspace, devEnv: Rd_Workspace,
                                            clusterPrepMode: Boolean) {
  if (clusterPrepMode) SpaceGatewayFrozenDevEnvDialog.show()
  // The connect view model comes from the connect manager held by the connection's context, keyed
  // by the signed-in workspace and the dev environment.
  connectionData.context.rdConnectManager().getConnectVm(space, property(devEnv)).connect()
}
