package com.intellij.docker.agent.devcontainers

import com.github.dockerjava.api.exception.NotModifiedException
import com.intellij.docker.agent.DockerAgentContainer
import kotlinx.coroutines.future.await

/** A devcontainer that is one plain Docker container. */
class DockerDevcontainer(agentContainer: DockerAgentContainer) : Devcontainer(agentContainer) {
  override suspend fun doStart() {
    try {
      agentContainer.startContainer().await()
    }
    catch (e: NotModifiedException) {
      // Already running: the engine answers its start with 304 Not Modified, and it stays running.
    }
  }

  /**
   * Only start tolerates NotModifiedException; stop and delete pass every failure to the caller.
   */
  override suspend fun stop() {
    agentContainer.stopContainer().await()
  }

  override suspend fun delete() {
    agentContainer.deleteContainer().await()
  }
}
