/*
 * Keeps the current user's non-deleted workspaces in one project and turns them into
 * per-repository view models for a list. create fetches the workspaces once and wraps each one in
 * a property. After that, updateRdWorkspace edits the held list, and isEmpty, projectName and the
 * repository lists all recompute from it. Workspaces are first narrowed to those with a known IDE
 * type and grouped by repository, and the filter property is applied on top, so a change to either
 * the list or the filter rebuilds the visible repository view models.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.client.api.PR_Project
import circlet.client.api.ProjectIdentifier
import circlet.platform.api.Ref
import circlet.platform.client.property
import circlet.rd.api.RdWorkspaceOwnerFilter
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.rdWorkspaceService
import circlet.rd.api.spaceport.RdInstanceTypeDTO
import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.rd.SpaceIdeTypeMapping
import com.intellij.spaceport.gateway.utils.getDeletedStatuses
import com.intellij.spaceport.gateway.utils.isDeletedOrDeleting
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import runtime.batch.batchAll
import runtime.reactive.LoadingProperty
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.mutableProperty
import runtime.reactive.property
import runtime.reactive.property.flatMap
import runtime.reactive.property.map

class PersonalWorkspacesInProjectVM private constructor(
  override val lifetime: Lifetime,
  context: AbstractSpaceGatewayContext,
  private val space: Workspace,
  val projectId: String,
  initialList: List<Property<Rd_Workspace>>,
  filter: Property<SpaceGatewayRdListFilter>,
  instanceTypes: LoadingProperty<Map<String, RdInstanceTypeDTO>>,
) : Lifetimed, AbstractSpaceGatewayContext by context {
  private val instanceTypes = instanceTypes
  private val devEnvList: MutableProperty<List<Property<Rd_Workspace>>> = mutableProperty(initialList)
  /**
   * Read from the first element, so the initial list must not be empty. It is fixed at
   * construction, unlike projectName, which follows later list changes.
   */
  val project: Ref<PR_Project> = initialList.first().value.project
  val isEmpty = devEnvList.map { it.isEmpty() }
  /**
   * Resolves the project ref of whichever workspace is first in the current list, so the name
   * tracks list edits; an empty list yields an empty string.
   */
  val projectName: Property<String> = devEnvList.flatMap { devEnvs ->
    devEnvs.firstOrNull()?.let { devEnv ->
      property(devEnv.value.project).map {
        it.name
      }
    } ?: property("")
  }

  private val allDevEnvVmList: Property<List<SpaceGatewayRdRepositoryDevEnvsVm>> = with(lifetime) {
    devEnvList.map { rdWorkspaces ->
      val vmLifetime = this.lifetime
      // groupBy keeps the order in which repositories first appear: workspaces A (repo x), B (repo
      // y) and C (repo x) give two view models, x holding A and C, then y holding B.
      rdWorkspaces
        .filter { checkIDE(it.value) }
        .groupBy { it.value.vcsData.repoName }
        .map { (_, repositoryRdWorkspaces) -> SpaceGatewayRdRepositoryDevEnvsVm(vmLifetime, context, space, repositoryRdWorkspaces, instanceTypes) }
    }
  }

  val rdRepositoryDevEnvVmList: Property<List<SpaceGatewayRdRepositoryDevEnvsVm>> = with(lifetime) {
    map(allDevEnvVmList, filter) { repositoryWorkspacesList, currentFilter ->
      val newVmsLifetime = this.lifetime
      buildList {
        for (repositoryWorkspaces in repositoryWorkspacesList) {
          // A repository whose environments all pass the filter is kept as is, otherwise it is rebuilt from the matching ones
          if (repositoryWorkspaces.workspaceVms.all { workspace -> currentFilter.check(workspace.devEnv.value) }) {
            add(repositoryWorkspaces)
          }
          else {
            val filteredWorkspaces = repositoryWorkspaces.workspaceVms.map { workspace -> workspace.devEnv }
              .filter { workspace -> currentFilter.check(workspace.value) }
            // A repository with no matching environment is dropped. For example, a repository of
            // three environments where only one passes the filter becomes a new view model holding
            // just that one.
            if (filteredWorkspaces.isNotEmpty()) {
              val repositoryDevEnvsVm = SpaceGatewayRdRepositoryDevEnvsVm(newVmsLifetime, context, space, filteredWorkspaces, instanceTypes)
              add(repositoryDevEnvsVm)
            }
          }
        }
      }
    }
  }

  /**
   * Workspaces whose IDE type has no product mapping are left out of every list.
   */
  private fun checkIDE(workspace: Rd_Workspace): Boolean {
    val ide = SpaceIdeTypeMapping.getIdeProduct(workspace.ideType)
    return ide != null
  }

  companion object {
    suspend fun create(lt: Lifetime, context: AbstractSpaceGatewayContext, space: Workspace, projectId: String,
                       filter: Property<SpaceGatewayRdListFilter>, instanceTypes: LoadingProperty<Map<String, RdInstanceTypeDTO>>): PersonalWorkspacesInProjectVM {
      // Fetches, in one full batch, only workspaces owned by the caller, in any state except the
      // deleted ones.
      val devEnvs = rdWorkspaceService(space.client.api)
        .getProjectWorkspaces(ProjectIdentifier.Id(projectId), RdWorkspaceState.entries - getDeletedStatuses(), batch = batchAll,
                              ownerFilter = RdWorkspaceOwnerFilter.OwnedByMe)
      return PersonalWorkspacesInProjectVM(lt, context, space, projectId, devEnvs.data.map { property(it) }, filter, instanceTypes)
    }
  }

  /**
   * Merges a pushed workspace change into the list by id. A known workspace is removed once it is
   * deleted or deleting and is otherwise left in place. An unknown one is prepended, unless it is
   * already deleted or deleting, in which case nothing changes.
   */
  fun updateRdWorkspace(devEnv: Property<Rd_Workspace>) {
    val devEnvId = devEnv.value.id
    val devEnvList = devEnvList.value
    // Update workspaces list
    if (devEnvList.any { it.value.id == devEnvId }) {
      // If we're deleting some workspace - remove it from the list
      if (devEnv.value.isDeletedOrDeleting()) {
        this.devEnvList.value = devEnvList.filter { it.value.id != devEnvId }
      }
    }
    else {
      if (!devEnv.value.isDeletedOrDeleting()) {
        // New workspaces go to the front, so projectName is then read from them.
        this.devEnvList.value = listOf(devEnv) + this.devEnvList.value
      }
    }
  }
}
