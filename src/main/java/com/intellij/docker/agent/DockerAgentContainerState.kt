package com.intellij.docker.agent

import com.github.dockerjava.api.model.Container

/**
 * A container's state as the engine names it in its listing ("running", "exited", ...).
 */
enum class DockerAgentContainerState {
  CREATED, RUNNING, PAUSED, RESTARTING, REMOVING, EXITED, DEAD, UNKNOWN;

  companion object {
    /**
     * Matched by name, ignoring case. A null or unlisted engine state gives UNKNOWN rather than
     * failing.
     */
    fun forContainer(container: Container): DockerAgentContainerState =
      entries.find { it.name.equals(container.state, ignoreCase = true) } ?: UNKNOWN
  }
}
