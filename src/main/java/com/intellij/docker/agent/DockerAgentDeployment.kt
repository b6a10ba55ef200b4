package com.intellij.docker.agent

import com.intellij.docker.agent.DockerAgentApplication.ContainerUpdateResult
import com.intellij.docker.agent.impl.DockerDefaultImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import java.util.concurrent.CompletableFuture

/**
 * A deployment of [config] on [agent]: the image is pulled or built, then the container is created and started.
 */
interface DockerAgentDeployment {
  val config: DockerAgentDeploymentConfig
  val agent: DockerAgent

  /** [imageBuilder] builds the image when the config's source is a Dockerfile. */
  suspend fun deploy(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>): ContainerUpdateResult

  /**
   * Future-returning form of deploy for callers outside coroutines. The result or failure comes
   * through the future.
   */
  fun deployAsync(imageBuilder: DockerImageBuilder<DockerImageBuilderResult>): CompletableFuture<ContainerUpdateResult>
}

/** Deploys with an image built through the engine's API. */
suspend fun DockerAgentDeployment.deploy(): ContainerUpdateResult = deploy(DockerDefaultImageBuilder(config, agent))
