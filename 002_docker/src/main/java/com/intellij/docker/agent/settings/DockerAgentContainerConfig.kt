package com.intellij.docker.agent.settings

/**
 * The container settings of a run configuration, in the settings beans.
 */
interface DockerAgentContainerConfig {
  val containerName: String?
  val user: String?
  val command: Array<String>?
  val entrypoint: Array<String>?
  val workingDir: String?
  val envVars: Array<DockerEnvVar>
  val volumeBindings: Array<DockerVolumeBinding>
  val volumesFrom: Array<String>
  val portBindings: Array<DockerPortBinding>
  val publishAllPorts: Boolean
  val links: Array<DockerLink>
  val extraHosts: Array<String>
  val networkMode: String?
  val networkDisabled: Boolean
  val stdinOnce: Boolean
  val labels: Map<String, String>?
}
