package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The entry of a devcontainer build: the strategy prepares the build context (image, labels,
 * mounts), then the container is created, set up and its lifecycle commands started.
 */
object DevcontainerBuildingFacade {
  val logger: Logger = LoggerFactory.getLogger(DevcontainerBuildingFacade::class.java)

  /**
   * Build and setup both run inside strategy.withBuildContext, and the devcontainer returned from
   * that block is what this function returns.
   */
  suspend fun buildDevcontainer(strategy: DevcontainerBuildStrategy, agent: DockerAgent, pathMapper: DockerAgentPathMapper): Devcontainer =
    strategy.withBuildContext { buildContext ->
      DevcontainerBuildingFacadeBuildAndSetUp(strategy, agent, pathMapper).invoke(buildContext)
    }
}
