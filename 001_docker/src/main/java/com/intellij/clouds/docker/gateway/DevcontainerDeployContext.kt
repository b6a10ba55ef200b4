package com.intellij.clouds.docker.gateway

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer
import java.nio.file.Path

/** What a new devcontainer is made of, filled in by the deploy view and the build's steps. */
class DevcontainerDeployContext private constructor() {
  /** The Docker server the devcontainer runs on. */
  var server: RemoteServer<DockerCloudConfiguration>? = null

  /** The devcontainer.json to build from. */
  var modelFile: Path? = null

  companion object {
    fun create(): DevcontainerDeployContext = DevcontainerDeployContext()
  }
}
