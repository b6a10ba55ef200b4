package com.intellij.docker

import com.intellij.docker.agent.settings.DockerPathMappingImpl

/**
 * How a Docker server is reached: the engine's API address (e.g. `unix:///var/run/docker.sock`, `tcp://host:2375`) and
 * the mappings of this machine's folders to the paths the engine sees.
 */
class DockerCloudConfiguration(
  var apiUrl: String,
  var pathMappings: List<DockerPathMappingImpl> = emptyList(),
)
