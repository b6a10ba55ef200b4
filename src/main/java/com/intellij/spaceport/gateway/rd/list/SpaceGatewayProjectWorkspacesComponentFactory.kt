/*
 * Builds the Swing block for one project: a bold heading bound to the project's name, above a
 * vertical stack of per-repository workspace components. Both parts subscribe to reactive
 * view-model state under the given lifetime, so the text and the list follow later changes. Each
 * repository entry comes from SpaceGatewayRepositoryWorkspaceComponentFactory, which receives the
 * shared list VM and UI context.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.util.ui.JBFont
import libraries.coroutines.extra.Lifetime
import runtime.reactive.Property
import runtime.reactive.view
import javax.swing.JComponent
import javax.swing.JLabel

@Suppress("CrossModuleComponentsReference")
class SpaceGatewayProjectWorkspacesComponentFactory(context: AbstractSpaceGatewayContext) : AbstractSpaceGatewayContext by context {
  /**
   * Vertical spacing, in pixels, between repository entries.
   */
  private val repositoriesGap = 22
  /**
   * Vertical spacing between the project heading and the repository list.
   */
  private val projectNameAndRepositoriesGap = 12

  fun createProjectWorkspacesComponent(
    lt: Lifetime,
    projectWorkspacesVm: PersonalWorkspacesInProjectVM,
    rdListVm: SpaceGatewayRdListVm,
    uiContext: SpaceGatewayRdManagingUiContext
  ): JComponent {
    val projectBlock = verticalPanel(projectNameAndRepositoriesGap)

    val projectName = createProjectNameLabel(lt, projectWorkspacesVm.projectName)
    val repositories = createRepositoriesListComponent(lt, projectWorkspacesVm, rdListVm, uiContext)

    with(projectBlock) {
      add(projectName)
      add(repositories)
    }

    return projectBlock
  }

  private fun createRepositoriesListComponent(
    lt: Lifetime,
    projectWorkspacesVm: PersonalWorkspacesInProjectVM,
    rdListVm: SpaceGatewayRdListVm,
    uiContext: SpaceGatewayRdManagingUiContext
  ): JComponent {
    val repositoriesPanel = verticalPanel(repositoriesGap)

    // Rebuild the whole list each time the repositories change
    projectWorkspacesVm.rdRepositoryDevEnvVmList.view(lt) { repositoryWorkspaceListLifetime, repositories ->
      repositoriesPanel.removeAll()
      for (repository in repositories) {
        // Each entry is bound to the lifetime of the current view pass, not to lt, so it belongs
        // to this version of the list.
        repositoriesPanel.add(
          SpaceGatewayRepositoryWorkspaceComponentFactory(context).create(repositoryWorkspaceListLifetime, projectWorkspacesVm.project, repository, rdListVm, uiContext)
        )
      }
      // Children were swapped outside normal layout, so the panel must lay out and paint again, or
      // the old entries stay on screen.
      repositoriesPanel.revalidate()
      repositoriesPanel.repaint()
    }

    return repositoriesPanel
  }

  private fun createProjectNameLabel(lt: Lifetime, projectName: Property<String>): JComponent {
    val projectLabel = JLabel().apply {
      font = JBFont.h3().asBold()
    }
    // Sets the text now and again on every name change while lt is alive.
    projectName.forEach(lt) { name -> projectLabel.text = name }
    return projectLabel
  }
}
