package com.intellij.spaceport.gateway.ui

import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.client.data.fullName
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.statistics.SpaceGatewayCounterCollector
import com.intellij.spaceport.gateway.toHttpApi
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import libraries.coroutines.extra.Lifetime
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * The signed-in page: the server and the signed-in user, and the sign-out button.
 */
class SpaceGatewayLoggedComponentFactory(private val ctx: AbstractSpaceGatewayContext) {
  fun create(lt: Lifetime, space: Workspace, setContentCallback: (Component) -> Unit): JComponent {
    lateinit var user: JLabel
    val page = panel {
      row {
        label(ctx.bundle().message("connector.title")).applyToComponent {
          icon = ctx.icon16()
          font = JBFont.h3().asBold()
        }
      }
      row { label(ctx.bundle().message("logged.page.server", space.server)) }
      row { user = label(ctx.bundle().message("logged.page.user.loading")).component }
      row {
        button(ctx.bundle().message("logged.page.sign.out.button")) {
          SpaceGatewayCounterCollector.LOGOUT_CLICKED.log()
          ctx.connectionService().signOut()
        }
      }
    }
    page.isOpaque = false
    page.border = JBUI.Borders.empty(SPACE_RD_FRAME_TOP_GAP, SPACE_RD_FRAME_SIDE_GAP)
    lt.launchOnUi {
      user.text = try {
        ctx.bundle().message("logged.page.user", withContext(Dispatchers.IO) { space.toHttpApi().me() }.fullName())
      }
      catch (e: Exception) {
        e.message ?: e.toString()
      }
    }
    return page
  }
}
