/*
 * Builds the Gateway "recent connections" screen for dev containers. It shows a header with a
 * new-devcontainer button, then a scrollable list with one recent-devcontainers section per
 * visible Docker server. The view's lifetime drives cleanup: ending it disposes the class's
 * disposable. New content, such as the deploy view, is handed to the owner through
 * setContentCallback instead of being shown here.
 */
package com.intellij.clouds.docker.gateway.connection.recent

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.DockerGatewayIcons
import com.intellij.clouds.docker.gateway.ui.createDeployView
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.PlatformUtils
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.gateway.impl.GatewayUIService
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import javax.swing.Icon
import javax.swing.JComponent
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

@Suppress("UnstableApiUsage")
class DevcontainersRecentConnections(private val project: Project?, private val setContentCallback: (Component) -> Unit = { }) : GatewayRecentConnections {
  // Disposed when the lifetime passed to createRecentsView terminates.
  private val disposable = Disposer.newDisposable()

  fun getId(): @NonNls String = ID
  fun getRecentsIcon(): Icon = DockerGatewayIcons.DevContainers

  // A no-op; the view is built once per createRecentsView call.
  override fun updateRecentView() = Unit

  @Nls
  override fun getRecentsTitle() = DockerGatewayBundle.message("DockerGatewayRecentConnections.title")

  override fun createRecentsView(lifetime: Lifetime): JComponent {
    lifetime.onTermination {
      Disposer.dispose(disposable)
    }
    val background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
    return panel {
      // The promo row appears only in IntelliJ IDEA builds.
      if (PlatformUtils.isIntelliJ()) {
        addEelPromo()
      }
      row {
        icon(DockerGatewayIcons.DevContainers).gap(RightGap.SMALL)
        // The title column is resizable, so it takes the spare width and pushes the button to the
        // right edge.
        text(DockerGatewayBundle.message("DockerGatewayRecentConnections.title")).applyToComponent {
          font = JBFont.h2().asBold()
        }.resizableColumn()
        button(DockerGatewayBundle.message("DockerGateway.new.devcontainer")) {
          // Replaces the current content with a fresh deploy view tied to the same lifetime. It
          // also records this connector's ID as the last used one.
          setContentCallback(createDeployView(DevcontainerDeployContext.create(), project, lifetime).component)
          GatewayUIService.getServiceInstance().setLastConnectorId(ID, true)
        }
      }
      // nullize turns an empty filtered list into null, which then gives a single default server.
      // For example, with no visible servers, exactly one section is shown, for the default
      // server.
      val servers = DockerUtils.getDockerServers()
        .filter { (it.configuration as DockerCloudConfiguration).isVisibleInProject(null) }
        .nullize() ?: DockerUtils.createDefaultDockerServer().let { listOf(it) }
      row {
        scrollCell(
          com.intellij.ui.dsl.builder.panel {
            servers.forEach { connection ->
              row {
                // The last argument is true only when more than one server section is listed.
                cell(RecentDevcontainersSection(lifetime, project, setContentCallback, connection.name, connection, servers.size > 1).component).align(Align.FILL)
              }
            }
          }
        ).align(Align.FILL)
          .resizableColumn()
      }
        .resizableRow()
    }
      .withBorder(JBUI.Borders.empty(20, 24, 0, 24))
      .withBackground(background)
  }

  private fun Panel.addEelPromo() {
    panel {
      row {
        cell(EelPromoPanel()).align(AlignX.FILL).applyToComponent {
          // Clearing the visual paddings lets the promo panel line up with the panel edges; a
          // medium gap follows below it.
          putClientProperty(DslComponentProperty.VISUAL_PADDINGS, UnscaledGaps.EMPTY)
        }
      }.bottomGap(BottomGap.MEDIUM)
    }
  }

  fun shouldRemember() = true

  companion object {
    /**
     * Used both by getId and when recording the last connector.
     */
    const val ID = "Gateway.Docker.Recent.Connections"
  }
}
