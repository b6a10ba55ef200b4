// Stand-in for the launcher's UI (com.jetbrains.gateway.api.GatewayUI): reset() brings the launcher window back to its
// main screen, through the listener the launcher window installs.
package com.jetbrains.gateway.api

class GatewayUI {
  @Volatile
  var onReset: () -> Unit = {}

  fun reset() = onReset()

  companion object {
    private val instance = GatewayUI()

    fun getInstance(): GatewayUI = instance
  }
}
