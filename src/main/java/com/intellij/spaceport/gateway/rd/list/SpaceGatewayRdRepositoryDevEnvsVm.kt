/*
 * Builds one view model per dev environment of a single repository. Each view model pairs the
 * environment's property with a derived instance type and a connect view model from the connect
 * manager. Environments whose state is deleted or deleting are dropped after their view models are
 * built.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.Rd_Workspace
import circlet.rd.api.spaceport.RdInstanceTypeDTO
import circlet.workspaces.Workspace

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.utils.isDeletedOrDeleting

import libraries.coroutines.extra.Lifetime

import runtime.reactive.LoadingProperty
import runtime.reactive.Property
import runtime.reactive.getOrNull
import runtime.reactive.property.map

class SpaceGatewayRdRepositoryDevEnvsVm(
    private val lifetime: Lifetime,
    context: AbstractSpaceGatewayContext,
    private val space: Workspace,
    private val devEnvs: List<Property<Rd_Workspace>>,
    private val instanceTypes: LoadingProperty<Map<String, RdInstanceTypeDTO>>
) : AbstractSpaceGatewayContext by context {

    /**
     * Taken from the first environment's value at construction, so an empty list throws here.
     */
    val repositoryName: String = devEnvs.first().value.vcsData.repoName

    val workspaceVms =
        devEnvs.map { rdWorkspace ->
            val instanceType = lifetime.map(rdWorkspace, instanceTypes) { rdWorkspace_, instanceTypes_ ->
                instanceTypes_.getOrNull()?.get(rdWorkspace_.instanceTypeId)
            }
            val connectVm = rdConnectManager().getConnectVm(space, rdWorkspace)
            SpaceGatewayDevEnvComponentVm(
                lifetime,
                space,
                rdWorkspace,
                connectVm,
                instanceType
            )
        }.filter { !it.state.value.isDeletedOrDeleting() }
}
