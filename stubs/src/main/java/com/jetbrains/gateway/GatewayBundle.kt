// Stand-in for the launcher's message bundle (com.jetbrains.gateway.GatewayBundle): the texts this project shows.
package com.jetbrains.gateway

object GatewayBundle {
  private val messages = mapOf("multistagePanel.backButton" to "Back")

  /**
   * Ignores params, which the launcher's bundle formats in.
   */
  fun message(key: String, vararg params: Any?): String = messages[key] ?: key
}
