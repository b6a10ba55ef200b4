package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.Link
import com.github.dockerjava.api.model.PortBinding
import com.github.dockerjava.api.model.Volume
import com.github.dockerjava.api.model.VolumesFrom
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.util.toClientBinding

/**
 * The settings beans of [config] as the docker-java values of a create command.
 */
class DockerAgentContainerConfigImpl(config: DockerAgentContainerConfig) : DockerAgentContainerConfig by config {
  fun createCmdVolumeBindings(): Array<DockerVolumeBinding> = volumeBindings

  /** `NAME=value` entries. */
  fun createCmdEnvVars(): Array<String> = envVars.map { "${it.name}=${it.value}" }.toTypedArray()

  fun createCmdLinks(): Array<Link> = links.map { Link(it.containerName, it.alias) }.toTypedArray()

  fun createCmdPortBindingsArray(): Array<PortBinding> = portBindings.map { it.toClientBinding() }.toTypedArray()

  fun createCmdExposedPorts(): Array<ExposedPort> = createCmdPortBindingsArray().map { it.exposedPort }.toTypedArray()

  /** Bindings without a host path are anonymous volumes. */
  fun createCmdVolumes(): Array<Volume> = volumeBindings.filter { it.hostPath == null }.map { Volume(it.containerPath) }.toTypedArray()

  fun createCmdVolumesFrom(): Array<VolumesFrom> = volumesFrom.map { VolumesFrom.parse(it) }.toTypedArray()
}
