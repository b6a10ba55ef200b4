package com.intellij.spaceport.gateway.rd.list

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdUiParams
import com.intellij.spaceport.gateway.rd.SpaceRdMoreActionButtonFactory
import com.intellij.spaceport.ui.Mouse
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import libraries.coroutines.extra.Lifetime
import javax.swing.JComponent

/**
 * One environment's row: its name as the connect link and its status line on the left, the "more" actions button on
 * the right; the row is highlighted while the pointer is over it.
 */
internal object SpaceGatewayWorkspaceComponentFactory {
  fun create(lt: Lifetime, workspaceVm: SpaceGatewayDevEnvComponentVm): JComponent {
    val row = BorderLayoutPanel().apply { border = JBUI.Borders.empty(6, 8) }
    val info = verticalPanel(4).apply {
      add(SpaceGatewayRdWorkspaceConnectionComponentFactory.create(lt, workspaceVm))
      add(SpaceGatewayConnectionComponent.devEnvStateComponent(lt, workspaceVm))
    }
    // The group is made on each click from the actions of that moment, each enabled as it says then.
    val moreButton = SpaceRdMoreActionButtonFactory.create {
      // Actions are read from the view model on each click, so the menu always reflects the
      // current list.
      DefaultActionGroup(workspaceVm.additionalActions.value.map { additionalAction ->
        object : DumbAwareAction(additionalAction.name) {
          override fun update(e: AnActionEvent) {
            e.presentation.isEnabled = additionalAction.enabled()
          }

          // The row is passed to the action as its component.
          override fun actionPerformed(e: AnActionEvent) = additionalAction.action(row)
        }
      })
    }
    row.addToCenter(info)
    row.addToRight(BorderLayoutPanel().apply { isOpaque = false }.addToTop(moreButton))
    Mouse.addMouseHoveringListener(row) { workspaceVm.isHovered.value = it }
    // The hover color is set each time but painted only while the row is opaque. A row that is not
    // hovered is transparent and shows its parent's background.
    workspaceVm.isHovered.forEach(lt) { hovered ->
      row.isOpaque = hovered
      row.background = SpaceGatewayRdUiParams.Colors.listHoverBackground
      row.repaint()
    }
    return row
  }
}
