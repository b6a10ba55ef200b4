/*
 * Reports a container update's image and that image's id, and holds the container created for the
 * update once there is one.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentApplication.ContainerUpdateResult
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage

internal class ContainerUpdateResultImpl(override val agentImage: DockerAgentImage) : ContainerUpdateResult {
  override val imageId: String
    get() = agentImage.imageId

  /**
   * Stays null until setNewAgentContainer is called, and only this class can set it.
   */
  override var createdAgentContainer: DockerAgentContainer? = null
    private set

  fun setNewAgentContainer(container: DockerAgentContainer) {
    createdAgentContainer = container
  }
}
