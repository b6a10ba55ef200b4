package com.intellij.spaceport.gateway.spaceport.auth

import circlet.common.oauth.OAuthClientConfig

/**
 * The connector's OAuth client: the browser comes back through the launcher's URL scheme, to the "spaceportAuth" key
 * that SpaceportGatewayOAuthRedirectHandler takes.
 */
val spaceportGatewayClientConfig: OAuthClientConfig =
  OAuthClientConfig("hosted-launcher", "", sequenceOf("launcher://spaceportAuth"))
