/*
 * Holds the user's text and project filter inputs as mutable properties and combines them into a
 * filter that the list view model consumes. It also derives the projects offered as filter
 * choices. All derived properties live on the given lifetime.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import circlet.platform.client.xPagedListOnFlux
import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import libraries.coroutines.extra.Lifetime
import runtime.batch.toBatch
import runtime.reactive.Property
import runtime.reactive.mutableProperty
import runtime.reactive.property.map

class SpaceGatewayRdListWithFiltersVm(val lifetime: Lifetime, context: AbstractSpaceGatewayContext, val space: Workspace) {

    val textFilter = mutableProperty("")
    val projectFilter = mutableProperty<Ref<PR_Project>?>(null)

    /**
     * Rebuilt whenever either input changes. For example, typing "api" with no project selected
     * yields a filter with ("api", null).
     */
    private val filter: Property<SpaceGatewayRdListFilter> = map(
        lifetime,
        textFilter, projectFilter
    ) { textFilter, projectFilter ->
        SpaceGatewayRdListFilter(textFilter, projectFilter)
    }

    val rdListVm: SpaceGatewayRdListVm = SpaceGatewayRdListVm(lifetime, context, space, filter)

    /**
     * Projects are taken from allPersonalWorkspacesInProjectVM, one per entry.
     */
    private val projectsToFilter = map(lifetime, rdListVm.allPersonalWorkspacesInProjectVM) { personalWorkspacesVMs ->
        personalWorkspacesVMs.map { it.project }
    }

    /**
     * Builds a paged list sized to the whole project list and keyed by id, which loads every entry
     * as a single batch.
     */
    val projectsToFilterFlux = map(lifetime, projectsToFilter) { list: List<Ref<PR_Project>> ->
        xPagedListOnFlux(
            this,
            space.client,
            list.size,
            { it.id },
            autosync = true
        ) {
            list.toBatch()
        }
    }
}
