/*
 * Builds the Swing block that shows one repository in the dev-environment list. The block has a
 * header row and, below it, a vertical list of per-workspace components. The header holds the
 * repository name and, outside the Spaceport context, an add button that starts creating a new
 * environment. Class-level delegation to the given context provides bundle() for the button text.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.spaceport.ui.verticalPanel
import libraries.coroutines.extra.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

internal class SpaceGatewayRepositoryWorkspaceComponentFactory(
  context: AbstractSpaceGatewayContext,
) : AbstractSpaceGatewayContext by context {

  /**
   * Pixel gaps: header to list, between workspace entries, and between the name label and the add
   * button.
   */
  private val repositoryNameAndWorkspacesGap = 8
  private val workspacesGap = 10
  private val newEnvIconGap = 3

  fun create(
    lt: Lifetime,
    project: Ref<PR_Project>,
    repositoryWorkspacesVm: SpaceGatewayRdRepositoryDevEnvsVm,
    rdListVm: SpaceGatewayRdListVm,
    uiContext: SpaceGatewayRdManagingUiContext
  ): JComponent {
    val component = verticalPanel(repositoryNameAndWorkspacesGap)

    // The list is built before the header, but the header is added first so it sits on top.
    val workspacesList = createWorkspacesList(lt, repositoryWorkspacesVm.workspaceVms)
    val repositoryName = createRepositoryNameComponent(rdListVm, project, repositoryWorkspacesVm, uiContext)
    component.add(repositoryName)
    component.add(workspacesList)
    return component
  }

  private fun createRepositoryNameComponent(
    rdListVm: SpaceGatewayRdListVm,
    project: Ref<PR_Project>,
    repositoryWorkspacesVm: SpaceGatewayRdRepositoryDevEnvsVm,
    uiContext: SpaceGatewayRdManagingUiContext
  ): JComponent {
    val repositoryName = repositoryWorkspacesVm.repositoryName
    val repositoryNameLabel = JLabel(repositoryName)
    // The "new environment" button is not offered in the Spaceport context
    val newEnvActionButton = when (context) {
      is SpaceportGatewayContext -> null
      else -> {
        val newEnvIcon = AllIcons.General.Add
        val newEnvAction = object : AnAction(newEnvIcon) {
          // Update checks for this button run on the UI thread.
          override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.EDT
          }

          override fun actionPerformed(e: AnActionEvent) {
            // Each click makes a fresh managing factory on the same context and asks it to create
            // an environment for rdListVm.
            SpaceGatewayRdManagingComponentFactory(context).createNewEnv(rdListVm, uiContext)
          }
        }
        // A clone is taken so enabling it and setting per-repository text leaves the action's
        // template presentation untouched.
        val presentation = newEnvAction.templatePresentation.clone().apply {
          isEnabled = true
          text = bundle().message("action.new.environment.repository.rd.list", repositoryName)
        }
        ActionButton(
          newEnvAction,
          presentation,
          "unknown",
          ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE
        )
      }
    }
    val panel = horizontalPanel(newEnvIconGap)
    panel.add(repositoryNameLabel)
    // The button is null only in the Spaceport context, where the header is just the label.
    if (newEnvActionButton != null){
      panel.add(newEnvActionButton)
    }
    return panel
  }

  private fun createWorkspacesList(
    lt: Lifetime,
    workspaces: List<SpaceGatewayDevEnvComponentVm>
  ): JComponent {
    val workspacesPanel = verticalPanel(workspacesGap)
    // One component per view model, in list order, all bound to lt. An empty list yields an empty
    // panel.
    workspaces.forEach { workspace ->
      val workspaceComponent = SpaceGatewayWorkspaceComponentFactory.create(lt, workspace)
      workspacesPanel.add(workspaceComponent)
    }
    return workspacesPanel
  }


}
