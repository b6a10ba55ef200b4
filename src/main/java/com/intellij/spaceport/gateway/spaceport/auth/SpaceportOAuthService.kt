package com.intellij.spaceport.gateway.spaceport.auth

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.spaceport.auth.AbstractSpaceOAuthService

/**
 * The browser sign-ins of the hosted connector; the launcher hands their redirects in through
 * SpaceportGatewayOAuthRedirectHandler.
 */
@Service(Service.Level.APP)
class SpaceportOAuthService : AbstractSpaceOAuthService() {
  companion object {
    /**
     * Returns the single application-level instance, so every caller shares one service and its
     * state.
     */
    fun getInstance(): SpaceportOAuthService = service<SpaceportOAuthService>()
  }
}
