package com.intellij.docker.agent

import com.intellij.docker.agent.progress.DockerResponseItem

/**
 * Receives the progress of a pull or push, one message of the engine at a time.
 */
fun interface DockerAgentProgressCallback {
  /**
   * One call per message. The same callback type serves both pulls and pushes.
   */
  fun step(item: DockerResponseItem)
}
