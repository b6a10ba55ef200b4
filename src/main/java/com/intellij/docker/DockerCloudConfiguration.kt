package com.intellij.docker

import com.intellij.docker.agent.settings.DockerPathMappingImpl
import com.intellij.openapi.project.Project

/**
 * How a Docker server is reached: the engine's API address (e.g. `unix:///var/run/docker.sock`, `tcp://host:2375`) and
 * the mappings of this machine's folders to the paths the engine sees; the executables' paths and, for a connection a
 * configurator contributes (SSH), the values its editors store.
 */
class DockerCloudConfiguration(
  var apiUrl: String,
  var pathMappings: List<DockerPathMappingImpl> = emptyList(),
) {
  /** Values stored by contributed connection editors, by key; null until one stores something. */
  var contributedData: MutableMap<String, String>? = null

  /** Whether the executables' paths are found by name (null counts as yes). */
  var autoDetectExePaths: Boolean? = null

  /**
   * Stays null until updateBinaryPaths fills it in.
   */
  var dockerExePath: String? = null

  /** The project a server is kept to; null for a server of every project. */
  var projectName: String? = null

  /**
   * Matched by project name. A null project sees only servers with no projectName.
   */
  fun isVisibleInProject(project: Project?): Boolean = projectName == null || projectName == project?.name
}

/**
 * Fills in the executables' paths before they are used: with auto-detection (or no path given) the
 * docker executable is taken by its name from the PATH of wherever it runs.
 */
fun DockerCloudConfiguration.updateBinaryPaths() {
  // The given path is kept only when autoDetectExePaths is false and the path is not blank. With
  // null and "/opt/docker", it becomes "docker".
  if (autoDetectExePaths != false || dockerExePath.isNullOrBlank()) {
    dockerExePath = "docker"
  }
}

/** The agent's configuration for this server: the engine at its API address. */
fun DockerCloudConfiguration.createAgent(): com.intellij.docker.agent.DockerAgentConfig =
  com.intellij.docker.agent.DockerAgentConfig(apiUrl)
