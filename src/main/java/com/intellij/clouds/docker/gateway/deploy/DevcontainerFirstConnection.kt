package com.intellij.clouds.docker.gateway.deploy

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.actions.startBackendAndConnect
import com.intellij.docker.agent.devcontainers.presentableName
import com.intellij.docker.agent.devcontainers.workspacePath
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * The context's backend (the first one offered when none is chosen) deployed into its built devcontainer, started on
 * the project folder at the backend port, and a thin client connected to the port the engine published for it. The
 * backend's status is not read.
 */
suspend fun performFirstConnection(context: DevcontainerDeployContext): Pair<GatewayConnectionHandle, UnattendedHostStatus?> {
  val host = context.hostAccessor ?: error("The devcontainer is not built")
  val devcontainer = host.executor.devcontainer
  // The fallback takes the first matching product in enum declaration order.
  val product = context.ide?.product ?: IntelliJPlatformProduct.entries.first { it.showInGateway }
  // The handle is built on this lifetime, the same one passed to startBackendAndConnect.
  val lifetime = LifetimeDefinition()
  startBackendAndConnect(host, product, context.remoteProject ?: devcontainer.workspacePath, lifetime)
  val handle = object : GatewayConnectionHandle(lifetime) {
    // Without a presentable name, the title is the first 12 characters of the container id.
    override fun getTitle(): String = devcontainer.presentableName ?: devcontainer.containerId.take(12)
  }
  return handle to null
}
