/*
 * Builds the Swing status block shown for one dev environment in the list: a branch row above a
 * row holding status text, a frozen marker and one action link. createStatusPanel makes the
 * components once and returns them in a StatusPanel. devEnvStateComponent then registers an effect
 * that reads the view model's live properties and rewrites the labels, visibility and link actions
 * whenever any of them changes. A scheduled deletion takes precedence over the connection state,
 * and in a disconnected state an error takes precedence over the plain workspace state.
 * connectingStatus turns a download progress and a workspace state into status text.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.platform.api.format
import circlet.rd.api.RdWorkspaceState

import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.spaceport.SpaceportIcons
import com.intellij.spaceport.gateway.client.data.visibleString
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import java.awt.Component
import java.awt.event.ActionEvent
import java.text.DecimalFormat

import javax.swing.AbstractAction
import javax.swing.DefaultListCellRenderer
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.SwingConstants


import libraries.coroutines.extra.Lifetime

import org.jetbrains.annotations.Nls

import runtime.date.DateFormat
import runtime.reactive.effect
import runtime.stringUtils.ellipsize

private const val MAX_BRANCH_LENGTH = 50

object SpaceGatewayConnectionComponent {

  /**
   * Must run on the event dispatch thread; the returned panel keeps being updated while lt is
   * alive, since the effect is bound to it.
   */
  @RequiresEdt
  fun devEnvStateComponent(lt: Lifetime, workspaceComponentVm: SpaceGatewayDevEnvComponentVm): JComponent {
    val panel = horizontalPanel(10)
    val statusPanel = createStatusPanel()
    panel.setContent(statusPanel.root)
    lt.effect {
      val errorState = workspaceComponentVm.errorState.live
      val state = workspaceComponentVm.state.live
      val connectionState = workspaceComponentVm.connectVm.connectionStatus.live
      val error = (connectionState as? SpaceGatewayRdListConnectVm.ConnectionState.Disconnected)?.error
      val instanceType = workspaceComponentVm.instanceType.live
      val isInstanceTypeFrozen = instanceType?.frozen ?: false
      val branches = workspaceComponentVm.connectVm.branches.live
      // Only the first branch is named, cut to MAX_BRANCH_LENGTH characters; the rest are counted, so
      // three branches show as "name + " followed by the message for 2.
      val branchName = branches.firstOrNull()?.let { info ->
        info.branch?.let { branch ->
          if (branch.length > MAX_BRANCH_LENGTH) branch.ellipsize(MAX_BRANCH_LENGTH) else branch
        }
      } ?: SpaceportGatewayBundle.message("rd.list.branches.unknown")
      statusPanel.branchLabel.foreground = UIUtil.getContextHelpForeground()
      statusPanel.branchLabel.text = buildString {
        append(branchName)
        if (branches.size > 1) {
          append(" + ")
          append(SpaceportGatewayBundle.message("rd.list.branches.count", branches.size - 1))
        }
      }
      // The action captures this run's branches, so the popup lists the branches as they were at
      // the last effect run.
      statusPanel.moreBranchesAction.action = Action(SpaceportGatewayBundle.message("rd.list.branches.all")) {
        val list = JBList(branches)
        list.cellRenderer = object : DefaultListCellRenderer() {
          override fun getListCellRendererComponent(list: JList<*>?, value: Any?,
                                                    index: Int,
                                                    isSelected: Boolean,
                                                    cellHasFocus: Boolean): Component {
            return horizontalPanel(3).apply {
              // Entries that are not DevEnvVscData render as an empty panel.
              if (value is DevEnvVscData) {
                add(JLabel(value.name))
                add(JLabel(value.branch, SwingConstants.LEFT).apply {
                  icon = SpaceportIcons.Branch
                })
              }
            }
          }
        }
        list.border = JBUI.Borders.empty(10)
        val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(list, null)
          .createPopup()
        popup.showUnderneathOf(statusPanel.moreBranchesAction)
      }
      // The link to all branches appears only when there are at least two.
      statusPanel.moreBranchesAction.isVisible = branches.size > 1
      // A null instance type counts as not frozen.
      statusPanel.frozenStatusIndicator.isVisible = isInstanceTypeFrozen

      if (workspaceComponentVm.deletionScheduled.live) {
        statusPanel.statusLabel.foreground = UIUtil.getContextHelpForeground()
        // With no delayed deletion or no deleteAt, the date passed to the message is null.
        val deletionDate = workspaceComponentVm.devEnv.live.delayedDeletion?.deleteAt.let { it?.format(DateFormat.HOURS_AND_MINUTES) }
        statusPanel.statusLabel.text = SpaceportGatewayBundle.message("rd.list.deletion.scheduled", deletionDate)

        statusPanel.actionLink.isVisible = true
        statusPanel.actionLink.action = Action(SpaceportGatewayBundle.message("rd.list.cancel.deletion")) {
          workspaceComponentVm.cancelDeletion()
        }
      }
      else {
        // Each branch resets the colour, link visibility and link action left by the previous run.
        when (connectionState) {
          is SpaceGatewayRdListConnectVm.ConnectionState.Connected -> {
            statusPanel.statusLabel.foreground = UIUtil.getContextHelpForeground()
            statusPanel.statusLabel.text = RdWorkspaceState.Active.visibleString
            statusPanel.actionLink.isVisible = true
            statusPanel.actionLink.action = Action(SpaceportGatewayBundle.message("rd.list.connected.client.quit")) {
              connectionState.quitAction()
            }
          }
          is SpaceGatewayRdListConnectVm.ConnectionState.Connecting -> {
            statusPanel.statusLabel.foreground = UIUtil.getContextHelpForeground()
            // The "0%" pattern scales by 100, so a progress of 0.42 is shown as 42%.
            val format = DecimalFormat("0%")
            // In this state the status text comes from collectClientDownloadProgress, which runs
            // in a UI coroutine with the workspace state and the percent format.
            lifetime.launchOnUi {
              collectClientDownloadProgress(connectionState, statusPanel, state, format)
            }
            statusPanel.actionLink.isVisible = true
            statusPanel.actionLink.action = Action(SpaceportGatewayBundle.message("rd.list.cancel.connection.to.ide")) {
              connectionState.cancelAction()
            }
          }
          is SpaceGatewayRdListConnectVm.ConnectionState.Disconnected -> {
            when {
              errorState != null || error != null -> {
                statusPanel.statusLabel.foreground = UIUtil.getContextHelpForeground()
                // The text falls back from the error state's reason, to its status text, to the
                // connection error.
                statusPanel.statusLabel.text = errorState?.reason
                                               ?: errorState?.status?.let { it.visibleString }
                                               ?: error
                statusPanel.actionLink.isVisible = true
                statusPanel.actionLink.action = Action(SpaceportGatewayBundle.message("rd.list.failed.learn.why")) {
                  workspaceComponentVm.openInWeb()
                }
              }
              else -> {
                statusPanel.statusLabel.foreground = UIUtil.getContextHelpForeground()
                statusPanel.statusLabel.text = state.visibleString
                // The hibernate link is shown only for states that can be hibernated; its action
                // is set even when the link is hidden.
                statusPanel.actionLink.isVisible = state.canBeHibernated
                statusPanel.actionLink.action = Action(SpaceportGatewayBundle.message("rd.list.hibernate")) {
                  workspaceComponentVm.stopDevEnv()
                }
              }
            }
          }
        }
      }
    }
    return panel
  }

  /**
   * Creates the components with small fonts and context-help colours. The branch row sits above
   * the status row, and the status row orders status text, frozen marker, then action link.
   */
  private fun createStatusPanel(): StatusPanel {
    val actionUrl = ActionLink(text = "").apply {
      font = JBFont.smallOrNewUiMedium()
    }
    val statusLabel = JBLabel("", SwingConstants.LEFT).apply {
      foreground = UIUtil.getContextHelpForeground()
      font = JBFont.smallOrNewUiMedium()
    }
    val frozenStatusIndicator = JBLabel(SpaceportGatewayBundle.message("connections.status.dev.env.frozen.label"),
                                        SwingConstants.RIGHT).apply {
      foreground = UIUtil.getErrorForeground()
      font = JBFont.smallOrNewUiMedium()
    }
    val branchLabel = JBLabel("", SwingConstants.RIGHT).apply {
      foreground = UIUtil.getContextHelpForeground()
      font = JBFont.smallOrNewUiMedium()
      icon = SpaceportIcons.Branch
    }
    val moreBranchesUrl = ActionLink(text = "").apply {
      font = JBFont.smallOrNewUiMedium()
    }
    val branchesCount = JLabel("").apply {
      foreground = UIUtil.getContextHelpForeground()
      font = JBFont.smallOrNewUiMedium()
    }
    val mainInfo = horizontalPanel(5).apply {
      add(statusLabel)
      add(frozenStatusIndicator)
      add(actionUrl)
    }
    val branchesInfo = horizontalPanel(5).apply {
      add(branchLabel)
      add(moreBranchesUrl)
    }

    val statusPanel = verticalPanel(5).apply {
      add(branchesInfo)
      add(mainInfo)
    }
    return StatusPanel(
      root = statusPanel,
      statusLabel = statusLabel,
      branchLabel = branchLabel,
      moreBranchesAction = moreBranchesUrl,
      frozenStatusIndicator = frozenStatusIndicator,
      actionLink = actionUrl
    )
  }

  internal class StatusPanel(
    val root: JComponent,
    val statusLabel: JLabel,
    val branchLabel: JLabel,
    val moreBranchesAction: ActionLink,
    val frozenStatusIndicator: JLabel,
    val actionLink: ActionLink
  )


  /**
   * Any progress other than exactly 1.0 reports the download; for example, 0.5 with a "0%" format
   * gives 50%. At 1.0 an Active workspace reports connecting to the IDE, and any other state shows
   * its own text.
   */
  internal fun connectingStatus(progress: Double, state: RdWorkspaceState, format: DecimalFormat): String {
    return if (progress != 1.0) {
      SpaceportGatewayBundle.message("rd.list.label.jetbrains.client.downloading", format.format(progress))
    }
    else if (state == RdWorkspaceState.Active) {
      SpaceportGatewayBundle.message("rd.list.label.connecting.to.ide")
    }
    else state.visibleString
  }

  /**
   * Wraps a lambda as a Swing action named by text, which a link assigned this action shows as its
   * label.
   */
  private fun Action(@Nls text: String, block: () -> Unit): AbstractAction {
    return object : AbstractAction(text) {
      override fun actionPerformed(e: ActionEvent) {
        block()
      }
    }
  }
}
