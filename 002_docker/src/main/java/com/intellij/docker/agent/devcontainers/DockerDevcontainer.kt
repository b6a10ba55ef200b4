package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentContainer
import kotlinx.coroutines.future.await

/** A devcontainer that is one plain Docker container. */
class DockerDevcontainer(agentContainer: DockerAgentContainer) : Devcontainer(agentContainer) {
  override suspend fun doStart() {
    agentContainer.startContainer().await()
  }

  override suspend fun stop() {
    agentContainer.stopContainer().await()
  }

  override suspend fun delete() {
    agentContainer.deleteContainer().await()
  }
}
