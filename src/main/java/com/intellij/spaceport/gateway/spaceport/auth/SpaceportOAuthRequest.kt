/*
 * Makes the hosted connector's browser sign-in request, adding nothing to the shared
 * AbstractSpaceOAuthRequest.
 */
package com.intellij.spaceport.gateway.spaceport.auth

import circlet.common.oauth.OAuthClientConfig
import circlet.platform.workspaces.WorkspaceConfiguration
import com.intellij.spaceport.auth.AbstractSpaceOAuthRequest

class SpaceportOAuthRequest(wsConfig: WorkspaceConfiguration, clientConfig: OAuthClientConfig) :
  AbstractSpaceOAuthRequest(wsConfig, clientConfig)
