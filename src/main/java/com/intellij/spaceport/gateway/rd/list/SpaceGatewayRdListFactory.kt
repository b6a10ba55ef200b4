package com.intellij.spaceport.gateway.rd.list

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdUiParams
import com.intellij.spaceport.ui.Scroll
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.spaceport.ui.panel.SpaceComponentWrapper
import com.intellij.ui.IdeBorderFactory
import com.intellij.util.ui.JBUI
import javax.swing.JComponent
import javax.swing.border.CompoundBorder
import libraries.coroutines.extra.Lifetime
import runtime.reactive.forEach

class SpaceGatewayRdListFactory(context: AbstractSpaceGatewayContext) :
    AbstractSpaceGatewayContext by context {

    private val projectsGap = 22
    private val projectWorkspacesToSeparatorGap = 12

    fun createDevEnvList(
        lt: Lifetime,
        rdListVm: SpaceGatewayRdListVm,
        uiContext: SpaceGatewayRdManagingUiContext
    ): JComponent {
        return createDevEnvListScrollableComponent(
            lt,
            rdListVm,
            uiContext
        )
    }

    private fun createDevEnvListScrollableComponent(
        lt: Lifetime,
        rdListVm: SpaceGatewayRdListVm,
        uiContext: SpaceGatewayRdManagingUiContext
    ): JComponent {
        return Scroll.wrapWithScrollPane(
            createDevEnvListComponent(
                lt,
                rdListVm,
                uiContext
            )
        )
    }

    private fun createDevEnvListComponent(
        lt: Lifetime,
        rdListVm: SpaceGatewayRdListVm,
        uiContext: SpaceGatewayRdManagingUiContext
    ): JComponent {
        val envListComponent = verticalPanel(projectsGap)
        // Each emission of the project list rebuilds the panel from scratch, so the old wrappers
        // are removed first; without that, groups would pile up on every update.
        rdListVm.personalWorkspacesInProjectVMs.forEach(lt) { projectWorkspacesVmList ->
            envListComponent.removeAll()
            for (projectWorkspacesVm in projectWorkspacesVmList) {
                val wrapper = SpaceComponentWrapper()
                // The bottom inset of 12 keeps the separator clear of the workspaces above it; the
                // 24 on each side pads the group horizontally.
                wrapper.border = JBUI.Borders.empty(0, 24, projectWorkspacesToSeparatorGap, 24)
                // A separator line is drawn under every group except the last. The check compares
                // by equality, so an earlier group equal to the last one also loses its separator.
                if (projectWorkspacesVm != projectWorkspacesVmList.last()) {
                    wrapper.border = CompoundBorder(
                        IdeBorderFactory.createBorder(SpaceGatewayRdUiParams.Colors.borderColor, 8),
                        wrapper.border
                    )
                }
                // This passes the delegated context's `lifetime`, not `lt`, so child components
                // are not tied to a single list emission.
                val projectWorkspaces = SpaceGatewayProjectWorkspacesComponentFactory(context).createProjectWorkspacesComponent(
                    lifetime,
                    projectWorkspacesVm,
                    rdListVm,
                    uiContext
                )
                wrapper.content = projectWorkspaces
                envListComponent.add(wrapper)
            }
            // Swing does not re-lay out after removeAll/add on its own, so revalidate and repaint
            // are needed for the new groups to appear.
            envListComponent.revalidate()
            envListComponent.repaint()
        }
        return envListComponent
    }
}
