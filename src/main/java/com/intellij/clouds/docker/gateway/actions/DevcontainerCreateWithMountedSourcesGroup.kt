/*
 * Shows a popup group for creating a Dev Container with mounted sources, and only when the file in
 * context is a devcontainer definition. Its children are built on each call from the local Docker
 * servers. Depending on settings, the group offers one action per server, or one action per IDE
 * product. With several servers, the per-IDE actions are nested in a submenu for each server.
 * Every child action receives the same modelFile and postInvoke callback.
 */
package com.intellij.clouds.docker.gateway.actions

import com.intellij.clouds.docker.gateway.DevcontainersAdvancedSettings
import com.intellij.clouds.docker.gateway.DockerGatewayIcons
import com.intellij.clouds.docker.gateway.utils.isDevcontainerFile
import com.intellij.docker.action.MaybeSingeActionPopupGroup
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.connection.getSshId
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import java.nio.file.Path

/**
 * Action group for creating a Dev Container with mounted sources.
 * The dev container is built from the provided [modelFile] (as startingPoint)
 */
open class DevcontainerCreateWithMountedSourcesGroup: MaybeSingeActionPopupGroup() {
  /**
   * Captured by children when getChildren builds them, so it must be set before the popup is
   * expanded to reach them.
   */
  private var postInvoke: (() -> Unit)? = null

  fun setPostInvoke(postInvoke: () -> Unit) {
    this.postInvoke = postInvoke
  }

  override fun update(e: AnActionEvent) {
    // No PSI file in context counts as not a devcontainer file, which hides and disables the
    // group.
    val devcontainerFile = e.getData(PlatformDataKeys.PSI_FILE)?.let { isDevcontainerFile(it) } ?: false
    e.presentation.isEnabledAndVisible = devcontainerFile
    // super.update runs only for devcontainer files, so a hidden group is not made visible again
    // by the base class.
    if (!devcontainerFile) return
    super.update(e)
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // Keeps servers without an SSH id that are visible in this project; when nullize yields null,
    // a newly created default server is used instead.
    val dockerServers = DockerUtils.getDockerServers().filter { it.getSshId() == null && it.configuration.isVisibleInProject(e?.project) }
                          .nullize() ?: listOf(DockerUtils.createDefaultDockerServer())
    check(dockerServers.isNotEmpty())

    val openDevcontainerProjectNatively = AdvancedSettings.getBoolean("open.devcontainer.projects.natively")
    val useSeparateProjectPanel = Registry.`is`("devcontainers.use.separate.project.panel")

    // Any one of these three switches gives plain per-server actions with no IDE choice; the IDE
    // choice appears only when native opening and the separate panel are off and the latest
    // backend is always used.
    return if (openDevcontainerProjectNatively
      || useSeparateProjectPanel
      || !DevcontainersAdvancedSettings.alwaysUseLatestBackend) {
      // Passing null as the product leaves the IDE unselected, and the server name becomes the
      // label.
      dockerServers.map { server ->
        DevcontainerCreateWithMountedSources(server, null, modelFile, postInvoke) { event ->
          event.icon = DockerGatewayIcons.DevContainers
          event.text = server.name
        }
      }.toTypedArray()
    }
    else {
      val availableIdes = IntelliJPlatformProduct.entries.filter { it.showInGateway }

      // For example, one server and three IDEs give three top-level actions, while two servers
      // give two submenus of three actions each.
      if (dockerServers.size == 1) {
        val onlyDockerServer = dockerServers.single()
        mapToAction(availableIdes, onlyDockerServer, modelFile, postInvoke).toTypedArray()
      } else {
        dockerServers.map { server ->
          DefaultActionGroup(server.name, null, DockerGatewayIcons.DevContainers).apply {
            isPopup = true
            addAll(mapToAction(availableIdes, server, modelFile, postInvoke))
          }
        }.toTypedArray()

      }
    }
  }

  /**
   * Null here; subclasses override it to supply the starting definition handed to every child
   * action.
   */
  protected open val modelFile: Path? = null
}
