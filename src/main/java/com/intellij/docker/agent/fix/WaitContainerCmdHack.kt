package com.intellij.docker.agent.fix

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.command.WaitContainerCmd
import com.intellij.docker.agent.WaitContainerCondition

/**
 * A wait for the container that ends at [condition] rather than at the engine's default.
 */
fun waitContainerCmdHack(client: DockerClient, containerId: String, condition: WaitContainerCondition): WaitContainerCmd =
  client.waitContainerCmd(containerId).withCondition(condition)
