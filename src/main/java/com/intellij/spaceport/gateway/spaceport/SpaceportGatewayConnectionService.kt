/*
 * Platform service that gives the shared gateway connection logic this plugin's workspace
 * component. It holds no state of its own and reaches the component through the context object.
 */
package com.intellij.spaceport.gateway.spaceport

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.spaceport.gateway.AbstractSpaceGatewayConnectionService

@Service
class SpaceportGatewayConnectionService : AbstractSpaceGatewayConnectionService() {

  companion object {
    fun getInstance() =
      service<SpaceportGatewayConnectionService>()
  }

  /**
   * Goes through the context, which calls the component's getInstance, so both paths return the
   * same application service.
   */
  override fun workspaceComponent(): SpaceportGatewayWorkspaceComponent =
    SpaceportGatewayContext.workspaceComponent()

}
