package com.intellij.docker

import com.intellij.remoteServer.ServerType

/** The server type of Docker servers; a new server talks to the engine at DOCKER_HOST, else the local socket. */
class DockerCloudType private constructor() : ServerType<DockerCloudConfiguration>("docker") {
  override val presentableName: String get() = "Docker"

  /**
   * A blank DOCKER_HOST counts as unset.
   */
  override fun createDefaultConfiguration() = DockerCloudConfiguration(
    System.getenv("DOCKER_HOST")?.takeIf { it.isNotBlank() } ?: "unix:///var/run/docker.sock")

  companion object {
    // The constructor is private, so this is the only instance.
    private val INSTANCE = DockerCloudType()

    @JvmStatic
    fun getInstance(): DockerCloudType = INSTANCE
  }
}
