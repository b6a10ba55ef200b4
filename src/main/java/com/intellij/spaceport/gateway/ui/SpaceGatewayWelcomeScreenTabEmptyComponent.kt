/*
 * Builds the empty-state view of a Gateway welcome screen tab as a Kotlin UI DSL panel inside a
 * BorderLayoutPanel: a bold header, then a centered icon, description, explore link and
 * default-styled log-in button. Text, icon and explore URL come from the context, since the class
 * delegates AbstractSpaceGatewayContext to the passed instance. Clicking the link records a
 * statistics event, and the button only invokes the supplied onLogInAction.
 */
package com.intellij.spaceport.gateway.ui

import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.statistics.GatewayScreen
import com.intellij.spaceport.gateway.statistics.SpaceGatewayCounterCollector
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.BorderFactory

/**
 * Both constructor parameters are used only while init runs; onLogInAction is captured by the
 * button handler.
 */
internal class SpaceGatewayWelcomeScreenTabEmptyComponent(
  context: AbstractSpaceGatewayContext,
  onLogInAction: () -> Unit
) : BorderLayoutPanel(),
    AbstractSpaceGatewayContext by context {
  init {
    val rows = panel {
      panel {
        row {
          label(bundle().message("welcome.screen.tab.empty.state.title"))
            .applyToComponent {
              font = JBFont.h3().asBold()
            }
        }
      }.customize(UnscaledGaps(top = 20, left = 24))

      panel {
        row {
          icon(icon64()).align(AlignX.CENTER)
        }
        row {
          label(bundle().message("welcome.screen.tab.empty.state.description"))
            .align(AlignX.CENTER)
            .customize(UnscaledGaps())
        }
        row {
          browserLink(bundle().message("space.promo.explore.space.button"), getExploreUrl(SpaceGatewayExplorePlace.MAIN_SPACE))
            .align(AlignX.CENTER)
            .applyToComponent {
              // Records EXPLORE_CLICKED for the SPACE_WELCOME screen on each click, while the
              // browser link opens the URL itself.
              addActionListener {
                SpaceGatewayCounterCollector.EXPLORE_CLICKED.log(GatewayScreen.SPACE_WELCOME)
              }
            }
        }.bottomGap(BottomGap.MEDIUM)
        row {
          button(bundle().message("welcome.screen.tab.empty.state.log.in.button")) {
            onLogInAction()
          }.align(AlignX.CENTER)
            .applyToComponent {
              isOpaque = false
              // Gives the button the Darcula default style; isOpaque false keeps the welcome
              // background visible behind it.
              putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
            }
        }.topGap(TopGap.MEDIUM)
      }.customize(UnscaledGaps(top = 137, left = 150, right = 150))
    }

    // Gives the DSL panel the welcome screen's main background and no border before it fills the
    // center.
    rows.background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
    rows.border = BorderFactory.createEmptyBorder()
    addToCenter(rows)
  }
}
