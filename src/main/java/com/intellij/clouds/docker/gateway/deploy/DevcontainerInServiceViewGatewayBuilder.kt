/*
 * Runs the whole launcher deploy of a new devcontainer within one temporary agent connection. It
 * checks the context, builds the devcontainer with sources mounted, and stores the host accessor
 * in the shared context. Then it shows the selection dialog on the EDT, and finally awaits the
 * first connection's result. The connection stays open until that result arrives, because the
 * await is inside the connection block. The steps must run in this order, since later steps read
 * context.hostAccessor.
 */
package com.intellij.clouds.docker.gateway.deploy

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.clouds.docker.gateway.executor.DevcontainerCommandExecutor
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.DevcontainerPaths
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithMountSources
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.ssh.ShellHighLevelHostAccessor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The deploy of a new devcontainer from the launcher: the devcontainer of the context's devcontainer.json built on its
 * server with the sources mounted, then the user's choice of backend (or project folder), then the first connection.
 */
class DevcontainerInServiceViewGatewayBuilder(val project: Project?, val context: DevcontainerDeployContext) {
  suspend fun build(): Pair<GatewayConnectionHandle, UnattendedHostStatus?> {
    // Both checks fail before any connection is opened.
    val server = context.server ?: error("No Docker server chosen")
    val file = context.modelFile?.toAbsolutePath() ?: error("No devcontainer.json chosen")
    return DockerUtils.onTemporaryAgentConnection(DockerAgentConfig(server.configuration.apiUrl)) {
      // The sources folder is the computed mount path, or else the devcontainer.json's own folder.
      val sources = DevcontainerPaths.computeSourcesMountPath(file) ?: file.parent
      val strategy = BuildDevcontainerFromLocalDataWithMountSources(this, DevcontainerBuildStrategy.LocalBuildData(file, sources, mount = true), "/workspaces")
      val executor = DevcontainerCommandExecutor(DevcontainerBuildingFacade.buildDevcontainer(strategy, this) { it })
      val hostAccessor = DockerHighLevelHostAccessor(executor, ShellHighLevelHostAccessor(executor, executor.fileAccessor))
      // This must be set before the dialog and the first connection run, because
      // performFirstConnection fails with "not built" when it is missing.
      context.hostAccessor = hostAccessor
      // coroutineScope makes build wait for everything the dialog launches in scope. The dialog
      // itself runs on the EDT but receives this outer scope.
      coroutineScope {
        val scope = this
        withContext(Dispatchers.EDT) { DevcontainerInServiceViewGatewayBuilderShowSelectionDialog(this@DevcontainerInServiceViewGatewayBuilder, hostAccessor).invoke(scope) }
      }
      // The first-connection step completes this deferred, and the await below suspends until it
      // does.
      val connectPromise = CompletableDeferred<Pair<GatewayConnectionHandle, UnattendedHostStatus?>>()
      DevcontainerInServiceViewGatewayBuilderPerformFirstConnection(connectPromise, this@DevcontainerInServiceViewGatewayBuilder).invoke()
      connectPromise.await()
    }
  }
}
