// Stand-in for the launcher's UI service (com.jetbrains.gateway.impl.GatewayUIService): it remembers the connector the
// user used last, which the launcher opens first on its next start.
package com.jetbrains.gateway.impl

class GatewayUIService {
  @Volatile
  var lastConnectorId: String? = null
    private set

  fun setLastConnectorId(id: String, persist: Boolean) {
    lastConnectorId = id
  }

  companion object {
    private val instance = GatewayUIService()

    fun getServiceInstance(): GatewayUIService = instance
  }
}
