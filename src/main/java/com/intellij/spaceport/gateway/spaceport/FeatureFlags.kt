package com.intellij.spaceport.gateway.spaceport

import circlet.platform.api.ClientSupportFlag
import circlet.platform.api.oauth.OpenSet

/** The client features the connector asks the server for. */
val FEATURE_FLAGS: OpenSet<ClientSupportFlag> = OpenSet.None
