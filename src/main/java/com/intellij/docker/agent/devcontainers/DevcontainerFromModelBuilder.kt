package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.util.nullize
import com.intellij.openapi.util.registry.Registry
import java.nio.file.Path
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Builds the image and then the running container of a devcontainer from its build config; plain
 * Docker and compose models are built differently.
 */
abstract class DevcontainerFromModelBuilder(val config: DevcontainerBuildConfig, val strategy: DevcontainerBuildStrategy) {

  abstract suspend fun buildImage(agent: DockerAgent, devcontainerDir: Path): DockerAgentImage

  abstract suspend fun buildDevcontainer(agent: DockerAgent, devcontainerDir: Path, pathMapper: DockerAgentPathMapper): Devcontainer

  companion object {
    /**
     * Shared by other classes of this package; lifecycle commands log through it as well.
     */
    val logger: Logger = LoggerFactory.getLogger(DevcontainerFromModelBuilder::class.java)

    fun createFor(config: DevcontainerBuildConfig, strategy: DevcontainerBuildStrategy): DevcontainerFromModelBuilder {
      // Any compose files in the model select the compose builder. Otherwise the plain Docker
      // builder is used.
      config.devcontainerJsonModel.dockerComposeFiles.nullize()?.let { return DockerComposeDevcontainerFromModelBuilder(config, strategy) }
      return DockerDevcontainerFromModelBuilder(config, strategy)
    }

    /** The IDE backend's port is published unless the registry key turns it off. */
    fun shouldExposeBackendPort(): Boolean = !Registry.`is`("devcontainers.backend.port.not.exposed")
  }
}
