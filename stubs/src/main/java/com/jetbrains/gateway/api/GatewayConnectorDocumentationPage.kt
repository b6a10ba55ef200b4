// Stand-in for the launcher's connector documentation link (com.jetbrains.gateway.api.GatewayConnectorDocumentationPage).
package com.jetbrains.gateway.api

class GatewayConnectorDocumentationPage(val url: String)
