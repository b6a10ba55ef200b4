/*
 * Converts a container settings bean into docker-java values for a create command. Plain
 * properties pass straight through, and the bean's lists become arrays of the client's model
 * types. toCmdConfig then builds a CreateContainerCmdConfig in two passes: first these converted
 * values with their host paths mapped, then the bean's own create-command settings.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.Link
import com.github.dockerjava.api.model.PortBinding
import com.github.dockerjava.api.model.Volume
import com.github.dockerjava.api.model.VolumesFrom
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toClientBinding

/**
 * The settings beans of [config] as the docker-java values of a create command.
 */
class DockerAgentContainerConfigImpl(private val config: DockerAgentContainerConfig) {
  val user: String? get() = config.user
  val command: Array<String>? get() = config.command
  val entrypoint: Array<String>? get() = config.entrypoint
  val extraHosts: Array<String> get() = config.extraHosts
  val networkDisabled: Boolean get() = config.networkDisabled
  val networkMode: String? get() = config.networkMode
  val publishAllPorts: Boolean get() = config.publishAllPorts
  val workingDir: String? get() = config.workingDir
  val containerName: String? get() = config.containerName.nullize()
  val stdinOnce: Boolean get() = config.stdinOnce
  /**
   * With duplicate keys the later label wins, because associate keeps the last value for a key.
   */
  val labels: Map<String, String>? get() = config.labels?.associate { it.key to it.value }

  /**
   * Host-path and anonymous bindings are returned alike, and createCmdVolumes picks out the
   * anonymous ones.
   */
  fun createCmdVolumeBindings(): Array<DockerVolumeBinding> = config.volumeBindings

  /** `NAME=value` entries. */
  fun createCmdEnvVars(): Array<String> = config.envVars.map { "${it.name}=${it.value}" }.toTypedArray()

  /**
   * Each link pairs a container name with the alias that name gets inside the new container.
   */
  fun createCmdLinks(): Array<Link> = config.links.map { Link(it.name, it.alias) }.toTypedArray()

  fun createCmdPortBindingsArray(): Array<PortBinding> = config.portBindings.map { it.toClientBinding() }.toTypedArray()

  /**
   * Ports are exposed only through the port bindings, one per binding, so a container port bound
   * twice appears twice.
   */
  fun createCmdExposedPorts(): Array<ExposedPort> = createCmdPortBindingsArray().map { it.exposedPort }.toTypedArray()

  /** Bindings without a host path are anonymous volumes. */
  fun createCmdVolumes(): Array<Volume> = config.volumeBindings.filter { it.hostPath == null }.map { Volume(it.containerPath) }.toTypedArray()

  /**
   * docker-java's VolumesFrom.parse parses each entry.
   */
  fun createCmdVolumesFrom(): Array<VolumesFrom> = config.volumesFrom.map { VolumesFrom.parse(it) }.toTypedArray()

  /** The beans, with the create command's own settings over them; host paths go through [pathMapper]. */
  fun toCmdConfig(pathMapper: DockerAgentPathMapper): CreateContainerCmd = CreateContainerCmdConfig().also {
    // This pass reads this object's converted values, not the raw bean, and is the only place host
    // paths go through pathMapper.
    CreateContainerCmdValueTransfers.FromLegacyConfigTransfer(pathMapper).transferFromTo(this, it)
    // This runs second, so a value set here replaces the one the first pass wrote; swapping the
    // two calls reverses which value wins.
    CreateContainerCmdValueTransfers.CreateContainerCmdTransfer().transferFromTo(config.containerCmdConfig, it)
  }
}
