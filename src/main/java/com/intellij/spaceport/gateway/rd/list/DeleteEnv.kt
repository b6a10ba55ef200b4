package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.rdWorkspaceService

/**
 * Deletes the dev environment of [vm] and closes its client.
 */
internal suspend fun deleteEnv(vm: SpaceGatewayDevEnvComponentVm) {
  val workspaceService = rdWorkspaceService(vm.space.client.api)

  // The cast throws unless the environment value is an Rd_Workspace.
  val workspace = vm.devEnv.value as Rd_Workspace
  val id = workspace.id

  workspaceService.deleteWorkspace(id)

  // The client is closed only after the delete call returns; if deletion throws, it stays open.
  vm.connectVm.closeClient()
}
