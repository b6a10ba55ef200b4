package com.intellij.docker.agent.settings

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * The container settings of a run configuration, in the settings beans; [containerCmdConfig] holds those that
 * have no bean, and wins over the beans.
 */
interface DockerAgentContainerConfig {
  /**
   * Only containerName, labels and containerCmdConfig must be implemented; every other member
   * defaults to null, false or an empty array.
   */
  val containerName: String?
  val user: String? get() = null
  val command: Array<String>? get() = null
  val entrypoint: Array<String>? get() = null
  val workingDir: String? get() = null
  val envVars: Array<DockerEnvVar> get() = emptyArray()
  val volumeBindings: Array<DockerVolumeBinding> get() = emptyArray()
  val volumesFrom: Array<String> get() = emptyArray()
  val portBindings: Array<DockerPortBinding> get() = emptyArray()
  val publishAllPorts: Boolean get() = false
  val links: Array<DockerLink> get() = emptyArray()
  val extraHosts: Array<String> get() = emptyArray()
  val networkMode: String? get() = null
  val networkDisabled: Boolean get() = false
  val stdinOnce: Boolean get() = false
  val labels: Array<out Map.Entry<String, String>>?
  val containerCmdConfig: CreateContainerCmd
}
