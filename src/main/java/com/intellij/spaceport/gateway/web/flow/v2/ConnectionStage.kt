package com.intellij.spaceport.gateway.web.flow.v2

/**
 * A holder class to describe connection stage
 */
sealed class ConnectionStage {
  /**
   * We are trying to establish a connect to rdgate/workspace
   */
  object Connecting : ConnectionStage()

  /**
   * Session is established and reachable
   */
  object Connected : ConnectionStage()

  /**
   * rdgate/workspace is disconnected
   */
  object Disconnected : ConnectionStage()

  /**
   * rdgate/workspace connection error
   */
  data class Failed(val errorDescription: String,
                    val workspaceLink: String,
                    val authError: Boolean = false) : ConnectionStage()
}
