package com.intellij.docker.runtimes

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContainerState

/**
 * The status of a compose service, from its containers.
 */
enum class ComposeServiceStatus {
  UP, HEALTHY, UNHEALTHY, STOPPED, WITHOUT_CONTAINERS, ERROR;

  companion object {
    /** Running containers decide first (an unhealthy one wins), then a dead one; the rest are stopped. */
    fun of(containers: List<DockerAgentContainer>): ComposeServiceStatus {
      // An empty list has its own status and is never reported as STOPPED.
      if (containers.isEmpty()) return WITHOUT_CONTAINERS
      val running = containers.filter { it.getContainerState() == DockerAgentContainerState.RUNNING }
      return when {
        // One unhealthy running container makes the whole service UNHEALTHY, even when the others
        // report healthy.
        running.any { it.container.status?.contains("(unhealthy)") == true } -> UNHEALTHY
        running.any { it.container.status?.contains("(healthy)") == true } -> HEALTHY
        running.isNotEmpty() -> UP
        // A dead container only counts once no container is running.
        containers.any { it.getContainerState() == DockerAgentContainerState.DEAD } -> ERROR
        else -> STOPPED
      }
    }
  }
}
