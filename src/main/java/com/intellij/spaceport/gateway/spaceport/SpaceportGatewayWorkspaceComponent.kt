/*
 * Application-level service that plugs this plugin's settings, auth rights, OAuth client config
 * and OAuth service into the shared workspace component. Most overrides just return a singleton or
 * a looked-up service. The only real logic is in building the OAuth request, where redirect URIs
 * are kept only when sign-in starts from a link.
 */
package com.intellij.spaceport.gateway.spaceport

import circlet.common.oauth.OAuthClientConfig
import circlet.platform.api.ClientSupportFlag
import circlet.platform.api.oauth.OpenSet
import circlet.platform.workspaces.WorkspaceConfiguration
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.spaceport.auth.AbstractSpaceAuthRights
import com.intellij.spaceport.auth.AbstractSpaceOAuthRequest
import com.intellij.spaceport.auth.AbstractSpaceOAuthService
import com.intellij.spaceport.components.AbstractSpaceWorkspaceComponent
import com.intellij.spaceport.gateway.spaceport.auth.spaceportGatewayClientConfig
import com.intellij.spaceport.gateway.spaceport.auth.SpaceportOAuthRequest
import com.intellij.spaceport.gateway.spaceport.auth.SpaceportOAuthService

@Service(Service.Level.APP)
class SpaceportGatewayWorkspaceComponent : AbstractSpaceWorkspaceComponent() {

  companion object {
    fun getInstance() =
      service<SpaceportGatewayWorkspaceComponent>()
  }

  override fun settings(): SpaceportSettings =
    SpaceportSettings.getInstance()

  override fun authRights(): AbstractSpaceAuthRights =
    SpaceportAuthRights

  override fun clientConfig(): OAuthClientConfig =
    spaceportGatewayClientConfig

  override fun spaceOAuthService(): AbstractSpaceOAuthService =
    SpaceportOAuthService.getInstance()

  /**
   * Builds a new config that copies the client id and secret. When fromLink is false, the redirect
   * URIs are replaced by an empty sequence, so a client config with two URIs yields a request with
   * none.
   */
  override fun spaceOAuthRequest(wsConfig: WorkspaceConfiguration, clientConfig: OAuthClientConfig, fromLink: Boolean): AbstractSpaceOAuthRequest {
    return SpaceportOAuthRequest(wsConfig, OAuthClientConfig(
      clientConfig.clientId,
      clientConfig.clientSecret,
      if (fromLink) clientConfig.redirectURIs else emptySequence()
    ))
  }

  /**
   * Returns the same shared flag set on every call instead of building a new one.
   */
  override fun featureFlags(): OpenSet<ClientSupportFlag> = FEATURE_FLAGS

}
