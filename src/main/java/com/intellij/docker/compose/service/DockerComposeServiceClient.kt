/*
 * Gives compose command builders bound to one Docker runtime. `getInstance` creates a new client
 * on every call.
 */
package com.intellij.docker.compose.service

import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime

/** The compose commands for the services of one Docker server. */
class DockerComposeServiceClient private constructor(private val dockerRuntime: RemoteDockerRuntime) {
  /**
   * A fresh command on each call, so options set for one run never reach the next.
   */
  fun runServiceCmd(): ComposeServiceRunCmd = ComposeServiceRunCmd(dockerRuntime)

  companion object {
    @JvmStatic
    fun getInstance(dockerRuntime: RemoteDockerRuntime): DockerComposeServiceClient = DockerComposeServiceClient(dockerRuntime)
  }
}
