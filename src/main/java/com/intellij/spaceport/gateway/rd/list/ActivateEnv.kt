/*
 * Looks up the dev environment's workspace id and asks the workspace service, built from the
 * client API, to activate it.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.rdWorkspaceService

/**
 * Activates the dev environment of [vm].
 */
internal suspend fun activateEnv(vm: SpaceGatewayDevEnvComponentVm) {
  val workspaceService = rdWorkspaceService(vm.space.client.api)

  // Throws ClassCastException if the value is not an Rd_Workspace.
  val workspace = vm.devEnv.value as Rd_Workspace
  val id = workspace.id

  workspaceService.activateWorkspace(id)
}
