/*
 * Shows a login screen that turns into a logged-in workspace view once the connection service
 * reports a connection. Both views sit in one placeholder, which is refilled on the UI thread each
 * time the connection status emits, and each new view gets its own lifetime from a shared
 * sequence. An optional back button sits under a separator at the bottom. The login view also
 * watches the status itself to hide its promo content while connecting or connected.
 */
package com.intellij.spaceport.gateway.ui

import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.statistics.GatewayScreen
import com.intellij.spaceport.gateway.statistics.SpaceGatewayCounterCollector
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.GatewayBundle
import libraries.coroutines.extra.Lifetime
import runtime.reactive.SequentialLifetimes
import java.awt.Component
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Top and side empty border, in pixels before scaling, around the login view.
 */
const val SPACE_RD_FRAME_TOP_GAP: Int = 21
const val SPACE_RD_FRAME_SIDE_GAP: Int = 24

/**
 * Calls such as connectionService(), bundle(), icon16() and navigation come from the delegated
 * context.
 */
class SpaceGatewayLoginComponent(
    private val lifetime: Lifetime,
    context: AbstractSpaceGatewayContext,
    backCallback: (() -> Unit)?,
    private val setContentCallback: (Component) -> Unit,
) :
    BorderLayoutPanel(), AbstractSpaceGatewayContext by context {

  init {
    isOpaque = false

    lateinit var placeholder: Placeholder
    val contentPanel = panel {
      row {
        placeholder = placeholder().align(Align.FILL)
      }.resizableRow()
      // Every view built below gets its lifetime from next() on this sequence, so the login view's
      // own status watcher can be ended when the placeholder gets a new view.
      val stateLifetimes = SequentialLifetimes(lifetime)
      // Filled at once, so the panel has content before the first status arrives.
      placeholder.component = createLoginView(stateLifetimes.next())
      lifetime.launchOnUi {
        // Each emission rebuilds the view, even when the status kind is the same as before; only
        // Connected gives the logged-in view.
        connectionService().connectionStatus.collect { connectionStatus ->
          val viewLifetime = stateLifetimes.next()
          placeholder.component = when (connectionStatus) {
            is SpaceGatewayConnectionStatus.Connected -> createConnectedState(viewLifetime, connectionStatus.api.space)
            else -> createLoginView(viewLifetime)
          }
        }
      }
    }.apply {
      isOpaque = false
    }

    // The back row exists only when a back callback is given; with null, nothing is added to the
    // bottom.
    val bottomPanel: JPanel?
    if (backCallback != null) {
      bottomPanel = JPanel(VerticalLayout(0)).apply {
        isOpaque = false

        val backButton = JButton(GatewayBundle.message("multistagePanel.backButton")).apply {
          isOpaque = false

          addActionListener {
            backCallback()
          }
        }

        val separatedBackButton = BorderLayoutPanel().apply {
          isOpaque = false
          border = JBUI.Borders.empty(6, 24, 6, 0)

          addToLeft(backButton)
        }

        add(SpaceGatewayLoginComponents.separator())
        add(separatedBackButton)
      }
    }
    else {
      bottomPanel = null
    }

    addToCenter(contentPanel)
    if (bottomPanel != null) {
      addToBottom(bottomPanel)
    }
  }

  private fun createLoginView(loginViewLifetime: Lifetime): JComponent {
    val loginPanel = panel {
      row {
        label(bundle().message("login.page.title")).applyToComponent {
          icon = icon16()
          font = JBFont.h3().asBold()
        }
      }.bottomGap(BottomGap.MEDIUM)
      val promoTextPanel = panel {
        row {
          text(bundle().message("space.promo.text.full"))
        }

        row {
          browserLink(bundle().message("space.promo.explore.space.button"), getExploreUrl(SpaceGatewayExplorePlace.LOGIN)).applyToComponent {
            isFocusPainted = false
            addActionListener {
              SpaceGatewayCounterCollector.EXPLORE_CLICKED.log(GatewayScreen.SPACE_LOGIN)
            }
          }
        }
      }

      row {
        // Its callback opens the main Gateway connector screen.
        cell(SpaceGatewayLoginStatusComponent(loginViewLifetime, context, this@SpaceGatewayLoginComponent) {
          navigation.showMainGatewayConnectorScreen()
        })
      }.bottomGap(BottomGap.MEDIUM)

      val bannerRow = row {
        cell(bigPromoBanner())
      }

      // Promo content is hidden while connecting or connected
      loginViewLifetime.launchOnUi {
        connectionService().connectionStatus.collect { status ->
          val visible = status !is SpaceGatewayConnectionStatus.Connected && status !is SpaceGatewayConnectionStatus.Connecting
          promoTextPanel.visible(visible)
          bannerRow.visible(visible)
        }
      }
    }
    loginPanel.border = JBUI.Borders.empty(SPACE_RD_FRAME_TOP_GAP, SPACE_RD_FRAME_SIDE_GAP)
    loginPanel.isOpaque = false
    return loginPanel
  }

  private fun createConnectedState(viewLifetime: Lifetime, space: Workspace): JComponent {
    // Passes setContentCallback on, so the logged-in view can swap the caller's content, not just
    // this panel.
    return SpaceGatewayLoggedComponentFactory(context).create(viewLifetime, space, setContentCallback)
  }
}
