package com.intellij.clouds.docker.gateway.actions

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.clouds.docker.gateway.download.DevcontainerBackendDownloader
import com.intellij.clouds.docker.gateway.executor.DevcontainerCommandExecutor
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.DevcontainerPaths
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithMountSources
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.waitForHostPort
import com.intellij.docker.agent.devcontainers.workspacePath
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteServer.configuration.RemoteServer
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.ShellHighLevelHostAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.URI
import java.nio.file.Path
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Creates the devcontainer of a devcontainer.json on [server] with the sources mounted: builds and starts it through the
 * building facade, deploys the IDE backend of [product] (the first one offered when null) into the shared backends
 * folder from the link that the `devcontainers.backend.download.url` setting names, starts it at the devcontainer's
 * backend port and connects a thin client to the port the engine published for it. A failure is shown in a message
 * dialog; [postInvoke] runs once the work is over.
 */
class DevcontainerCreateWithMountedSources(
  private val server: RemoteServer<DockerCloudConfiguration>,
  private val product: IntelliJPlatformProduct?,
  private val modelFile: Path?,
  private val postInvoke: (() -> Unit)?,
  presentationInit: (Presentation) -> Unit,
) : AnAction() {
  init {
    // Runs once, at construction, so every presentation derived from the template starts with what
    // it sets.
    presentationInit(templatePresentation)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Precedence: the given model file, then the event's virtual file, then the PSI file's virtual
    // file.
    val file = modelFile ?: e.getData(CommonDataKeys.VIRTUAL_FILE)?.toNioPath() ?: e.getData(PlatformDataKeys.PSI_FILE)?.virtualFile?.toNioPath()
    // && binds tighter than ||: the action returns when there is no file, or when the warning
    // applies and the user declines it.
    if (file == null || shouldInformUserAboutPerformanceDegradation() && !informUserAboutPerformanceDegradation()) return
    DockerMainCoroutineScopeHolder.getInstance().scope.launch {
      try {
        createAndConnect(file.toAbsolutePath())
      }
      catch (t: Throwable) {
        // Cancellation is rethrown so it is not shown as an error; the finally still runs.
        if (t is CancellationException) throw t
        // The dialog is queued onto the event thread because this coroutine may run elsewhere.
        ApplicationManager.getApplication().invokeLater {
          Messages.showErrorDialog(t.message ?: t.toString(), DockerGatewayBundle.message("action.Dev.Container.Create.text"))
        }
      }
      finally {
        // Runs after success, failure and cancellation alike.
        postInvoke?.invoke()
      }
    }
  }

  /**
   * The agent connection to the server's API URL lasts only for this block.
   */
  private suspend fun createAndConnect(file: Path) = DockerUtils.onTemporaryAgentConnection(DockerAgentConfig(server.configuration.apiUrl)) {
    // When no mount path can be computed, the folder that holds the file is mounted.
    val sources = DevcontainerPaths.computeSourcesMountPath(file) ?: file.parent
    val strategy = BuildDevcontainerFromLocalDataWithMountSources(this, DevcontainerBuildStrategy.LocalBuildData(file, sources, mount = true), "/workspaces")
    val devcontainer = DevcontainerBuildingFacade.buildDevcontainer(strategy, this) { it }
    val executor = DevcontainerCommandExecutor(devcontainer)
    val host = DockerHighLevelHostAccessor(executor, ShellHighLevelHostAccessor(executor, executor.fileAccessor))
    // A null product picks the first entry shown in Gateway; first throws if none is.
    // Lifetime.Eternal ties the backend and the client to no part of this action.
    startBackendAndConnect(host, product ?: IntelliJPlatformProduct.entries.first { it.showInGateway }, devcontainer.workspacePath, Lifetime.Eternal)
  }
}

/**
 * The backend of [product] deployed into the devcontainer of [host], started on [project] at the backend port, and a thin
 * client connected to the port the engine published for it, both in [lifetime].
 */
internal suspend fun startBackendAndConnect(host: DockerHighLevelHostAccessor, product: IntelliJPlatformProduct, project: String, lifetime: Lifetime) {
  val ide = deployBackend(host, product)
  // The project splits into segments, e.g. "/workspaces/app" gives "", "workspaces", "app". A null
  // link adds no link argument.
  host.startHostIdeInBackgroundAndDetach(lifetime, ide, RemotePath(project.split("/")), ide / "logs", null)
  // With no published port this throws, and actionPerformed shows the message in a dialog.
  val port = host.executor.devcontainer.waitForHostPort() ?: error("The devcontainer publishes no backend port")
  // The engine publishes the backend port on the host, so the client connects through loopback.
  LinkedClientManager.getInstance().startNewClient(lifetime, URI("tcp://127.0.0.1:$port"), null, {}, false)
}

/** The backend's folder in the shared backends folder, its archive downloaded and unpacked there when it is not yet. */
private suspend fun deployBackend(host: DockerHighLevelHostAccessor, product: IntelliJPlatformProduct): RemotePath {
  val dist = RemotePath(DevcontainerPaths.DIST_DIR.split("/"))
  val ide = dist / product.platformPrefix
  // The start script marks a finished deployment. When it is present, the download is skipped and
  // the shared backend is reused.
  if (!host.isPathPresentOnRemote(ide / "bin" / "remote-dev-server.sh", FileSystemItem.FILE)) {
    host.createPathOnRemote(dist, FileSystemItem.DIRECTORY)
    // The archive is placed in the shared backends folder as "<platformPrefix>.tar.gz".
    val archive = dist / "${product.platformPrefix}.tar.gz"
    DevcontainerBackendDownloader(URI(Registry.stringValue("devcontainers.backend.download.url")))
      .downloadArchiveOnRemote(ProgressIndicator(), host, archive, host.getAvailableSpace(dist))
    host.expandArchive(archive, ide, 60_000)
    // Only the archive is removed once unpacked; force keeps a vanished file from being a failure.
    host.removePathOnRemote(archive, recursive = false, force = true)
  }
  return ide
}
