package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.Container
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.toContainerCmdConfig

/**
 * Inspects this container.
 */
suspend fun DockerAgentContainer.inspect(): DockerAgentContainerInfo = this.agent.dockerClient.inspectContainer(container)

/**
 * Inspects the given container.
 */
suspend fun DockerClient.inspectContainer(container: Container): DockerAgentContainerInfo {
  // The inspect response is assumed non-null; a null result throws here instead of producing a
  // partial info object.
  val response = inspectContainerCmd(container.id).execOnIO()!!
  // The inspection is turned back into a create-container configuration so the info object can
  // answer CreateContainerCmd getters.
  val cmdConfig = response.toContainerCmdConfig()

  return DockerAgentContainerInfo(cmdConfig = cmdConfig,
                                  state = response.state,
                                  inspection = response)
}
