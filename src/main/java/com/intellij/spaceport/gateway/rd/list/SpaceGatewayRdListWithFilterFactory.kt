/*
 * Builds the panel that shows the dev-environment list with a filter bar above it. The filter bar
 * holds a search field and a project selector. They write into the view model's textFilter and
 * projectFilter properties, and the list is built from the same view model's rdListVm. The filter
 * bar goes at the top of a BorderLayoutPanel and the list fills the center. The lifetime passed to
 * create scopes the project-selector subscriptions and the list.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdUiParams
import com.intellij.spaceport.gateway.rd.SpaceProjectLinkComponentFactory
import com.intellij.spaceport.ui.panel.SpaceComponentWrapper
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SearchTextField
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.util.function.Predicate
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.border.CompoundBorder
import javax.swing.event.DocumentEvent
import libraries.coroutines.extra.Lifetime
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import runtime.reactive.mutableProperty
import runtime.reactive.view

/**
 * Members such as bundle() come from the delegated context.
 */
class SpaceGatewayRdListWithFilterFactory(context: AbstractSpaceGatewayContext) : AbstractSpaceGatewayContext by context {

    /**
     * Empty space in pixels placed above the list as a top border, so the list sits apart from the
     * filter bar.
     */
    private val filterAndRdListGap = 16

    fun create(lt: Lifetime, listWithFiltersVm: SpaceGatewayRdListWithFiltersVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
        val filterComponent = createFilterComponent(lt, listWithFiltersVm)
        val rdList = createFilteredRdListComponent(lt, listWithFiltersVm, uiContext)
        return BorderLayoutPanel().apply {
            isOpaque = false
            addToTop(filterComponent)
            addToCenter(rdList)
        }
    }

    private fun createFilterComponent(lt: Lifetime, listWithFiltersVm: SpaceGatewayRdListWithFiltersVm): JComponent {
        val wrapper = SpaceComponentWrapper()
        val innerBorder = JBUI.Borders.empty(6, 24)
        // A colored outer border wraps inner padding of 6 pixels top and bottom and 24 pixels left
        // and right.
        wrapper.border = CompoundBorder(IdeBorderFactory.createBorder(SpaceGatewayRdUiParams.Colors.borderColor, 8), innerBorder)

        val panel = JPanel()
        panel.isOpaque = false

        // Zero gaps and insets leave all padding to the wrapper's border.
        val layout = MigLayout(
            LC()
                .gridGap("0", "0")
                .insets("0", "0", "0", "0")
                .fill()
        )
        layout.setColumnConstraints("[][]")

        panel.layout = layout

        val textFilterComponent = createTextFilterComponent(listWithFiltersVm)
        val projectFilterComponent = createProjectFilterComponent(lt, listWithFiltersVm)
        // grow().push() gives the search field all spare width, so the project selector in the
        // second column keeps its preferred size.
        panel.add(textFilterComponent, CC().grow().push())
        panel.add(projectFilterComponent)
        wrapper.setContent(panel)

        return wrapper
    }

    private fun createProjectFilterComponent(lt: Lifetime, listWithFiltersVm: SpaceGatewayRdListWithFiltersVm): JComponent {
        val componentWrapper = SpaceComponentWrapper()
        // The selection is held outside the view, so it survives when a new projects value
        // rebuilds the link component. Each value gets its own nested lifetime, which ends the
        // previous component.
        val selectedProject  = mutableProperty<Ref<PR_Project>?> (null)
        listWithFiltersVm.projectsToFilterFlux.view(lt) { projectFilterLifetime, projects ->
            componentWrapper.setContent(
                SpaceProjectLinkComponentFactory.create(projectFilterLifetime, projects, selectedProject))
        }
        // Copies each selection, which may be null, into the view model's projectFilter.
        selectedProject.forEach(lt) {
            listWithFiltersVm.projectFilter.value = it
        }
        return componentWrapper
    }

    private fun createTextFilterComponent(listWithFiltersVm: SpaceGatewayRdListWithFiltersVm): JComponent {
        val textFilterComponent = SearchTextField(false)
        // Shows the empty-text hint set on the next line only while the field has no text.
        textFilterComponent.textEditor.putClientProperty("StatusVisibleFunction", Predicate { it: JBTextField -> it.text.isEmpty() })
        textFilterComponent.textEditor.emptyText.text = bundle().message("rd.list.search.empty.text")
        textFilterComponent.textEditor.border = JBUI.Borders.empty()
        textFilterComponent.textEditor.background = SpaceGatewayRdUiParams.Colors.backgroundColor
        textFilterComponent.isFocusable = false
        textFilterComponent.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                // Each document change writes the full current text, so clearing the field stores
                // an empty string.
                listWithFiltersVm.textFilter.value = textFilterComponent.text
            }
        })
        return textFilterComponent as JComponent
    }

    private fun createFilteredRdListComponent(lt: Lifetime, listWithFiltersVm: SpaceGatewayRdListWithFiltersVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
        val wrapper = SpaceComponentWrapper()
        wrapper.border = JBUI.Borders.emptyTop(filterAndRdListGap)
        // The list uses the view model's rdListVm and the same lifetime as the filters.
        val rdList = SpaceGatewayRdListFactory(context).createDevEnvList(lt, listWithFiltersVm.rdListVm, uiContext)
        wrapper.setContent(rdList)
        return wrapper
    }
}
