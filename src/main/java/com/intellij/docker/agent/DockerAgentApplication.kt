package com.intellij.docker.agent

/**
 * An object on the engine (a container or an image) that the agent shows by name.
 */
interface DockerAgentApplication {
  val agent: DockerAgent
  /**
   * May be null, unlike uniqueName, which every object has.
   */
  val presentableName: String?
  val uniqueName: String

  /** The engine's own inspection of this object, as docker-java returns it. */
  suspend fun callDockerJavaInspection(): Any

  /** What a deployment made: the image and, unless only the image was asked for, the container. */
  interface ContainerUpdateResult {
    val imageId: String
    val agentImage: DockerAgentImage
    val createdAgentContainer: DockerAgentContainer?
  }
}
