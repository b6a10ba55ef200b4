package com.intellij.docker.agent

/**
 * Maps a host path as the project sees it to the path the engine sees.
 */
fun interface DockerAgentPathMapper {
  /**
   * Given to each deployment so host paths reach the engine in its own form.
   */
  fun mapPath(path: String): String
}
