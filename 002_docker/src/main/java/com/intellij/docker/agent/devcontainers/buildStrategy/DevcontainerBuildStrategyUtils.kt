package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.nullize
import java.nio.file.Path

/** The devcontainer an earlier build left with this devcontainer id, if its container is still there. */
suspend fun findPrevDevcontainer(agent: DockerAgent, devcontainerId: String): Devcontainer? =
  agent.obtainContainers().getOrThrow()
    .firstOrNull { it.containerLabels[Devcontainer.IDEA_DEVCONTAINER_ID_LABEL] == devcontainerId }
    ?.asDevcontainer()

/**
 * The user the container runs as: the model's `containerUser`, else for a compose model the `user`
 * of its service; null leaves the image's user.
 */
suspend fun computeContainerUser(model: DevcontainerJsonModel, agent: DockerAgent, workingDir: Path): String? {
  model.containerUser?.let { return it }
  val composeFiles = model.dockerComposeFiles.nullize() ?: return null
  val service = model.dockerComposeService ?: return null
  return agent.cliFacade.docker().composeConfig(composeFiles, workingDir.toString()).services?.get(service)?.user
}
