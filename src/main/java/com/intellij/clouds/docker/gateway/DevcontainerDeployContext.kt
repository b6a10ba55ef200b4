package com.intellij.clouds.docker.gateway

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer
import com.jetbrains.gateway.ssh.IdeWithStatus
import java.nio.file.Path

/** What a new devcontainer is made of, filled in by the deploy view and the build's steps. */
class DevcontainerDeployContext private constructor() {
  /** The Docker server the devcontainer runs on. */
  var server: RemoteServer<DockerCloudConfiguration>? = null

  /** The devcontainer.json to build from. */
  var modelFile: Path? = null

  /** The devcontainer's host, once it is built. */
  var hostAccessor: DockerHighLevelHostAccessor? = null

  /** The IDE backend to run in it; null for the first one offered. */
  var ide: IdeWithStatus? = null

  /** The project folder in the devcontainer that the backend opens; null for its workspace folder. */
  var remoteProject: String? = null

  /**
   * The constructor is private, so create() is the only way in. Each call gives a fresh context
   * with every field null.
   */
  companion object {
    fun create(): DevcontainerDeployContext = DevcontainerDeployContext()
  }
}
