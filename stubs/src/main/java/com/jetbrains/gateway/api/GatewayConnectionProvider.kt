// Stand-in for the launcher's connection provider extension (com.jetbrains.gateway.api.GatewayConnectionProvider):
// takes the parameters of a launcher-scheme link `launcher://connect#<parameters>`.
package com.jetbrains.gateway.api

interface GatewayConnectionProvider {
  fun isApplicable(parameters: Map<String, String>): Boolean

  suspend fun connect(parameters: Map<String, String>, requestor: ConnectionRequestor): GatewayConnectionHandle?
}
