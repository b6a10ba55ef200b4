/*
 * Builds the scrollable Swing view of the dev environment list: a vertical panel, wrapped in a
 * scroll pane, that is refilled each time the view model's per-project workspace list emits. For
 * each project it creates a workspaces component and places it in a padded wrapper. Every wrapper
 * except the last also gets a separator border. createDevEnvList is the public entry point, and
 * the private helpers only wrap and build.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdUiParams
import com.intellij.spaceport.ui.Scroll
import com.intellij.spaceport.ui.panel.SpaceComponentWrapper
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.util.ui.JBUI
import javax.swing.JComponent
import javax.swing.border.CompoundBorder
import libraries.coroutines.extra.Lifetime
import runtime.reactive.forEach

class SpaceGatewayRdListFactory(context: AbstractSpaceGatewayContext) : AbstractSpaceGatewayContext by context {

    /**
     * Spacing between project blocks in the vertical panel.
     */
    private val projectsGap = 22
    /**
     * Bottom padding inside each wrapper, so the separator sits this far below the project's
     * content.
     */
    private val projectWorkspacesToSeparatorGap = 12

    fun createDevEnvList(lt: Lifetime, rdListVm: SpaceGatewayRdListVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
        return createDevEnvListScrollableComponent(lt, rdListVm, uiContext)
    }

    private fun createDevEnvListScrollableComponent(lt: Lifetime, rdListVm: SpaceGatewayRdListVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
        return Scroll.wrapWithScrollPane(createDevEnvListComponent(lt, rdListVm, uiContext)) as JComponent
    }

    private fun createDevEnvListComponent(lt: Lifetime, rdListVm: SpaceGatewayRdListVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
        val envListComponent = verticalPanel(projectsGap)
        // The callback runs for each emitted list while lt is alive. The panel is cleared first so
        // that old project blocks are not kept alongside the new ones.
        lt.forEach(rdListVm.personalWorkspacesInProjectVMs) { projectWorkspacesVmList ->
            envListComponent.removeAll()
            for (projectWorkspacesVm in projectWorkspacesVmList) {
                val wrapper = SpaceComponentWrapper()
                // Insets are top 0, left 24, bottom 12 and right 24.
                wrapper.border = JBUI.Borders.empty(0, 24, projectWorkspacesToSeparatorGap, 24)
                // every project except the last one gets a separator line below it
                if (projectWorkspacesVm != projectWorkspacesVmList.last()) {
                    // The separator is the outer border and the padding is the inner one, so the
                    // line is drawn outside the padded area.
                    wrapper.border = CompoundBorder(
                        IdeBorderFactory.createBorder(
                            SpaceGatewayRdUiParams.Colors.borderColor,
                            8
                        ), wrapper.border
                    )
                }
                // `lifetime` is this emission's, so these components end when the list is rebuilt.
                val projectWorkspaces = SpaceGatewayProjectWorkspacesComponentFactory(context).createProjectWorkspacesComponent(lifetime, projectWorkspacesVm, rdListVm, uiContext)
                wrapper.setContent(projectWorkspaces)
                envListComponent.add(wrapper)
            }
            // Children changed after the panel may already be on screen, so layout and painting
            // must be refreshed explicitly.
            envListComponent.revalidate()
            envListComponent.repaint()
        }
        return envListComponent
    }
}
