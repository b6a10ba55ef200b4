package com.intellij.docker.agent

/**
 * An object on the engine (a container or an image) that the agent shows by name.
 */
interface DockerAgentApplication {
  val agent: DockerAgent
  val presentableName: String?
  val uniqueName: String

  /** The engine's own inspection of this object, as docker-java returns it. */
  suspend fun callDockerJavaInspection(): Any
}
