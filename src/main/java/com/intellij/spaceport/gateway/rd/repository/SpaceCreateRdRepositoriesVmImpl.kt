/*
 * Builds the view model for picking a repository when creating a dev environment. A project filter
 * drives a paged list of repositories. With a project set, only that project's repositories are
 * listed; otherwise all projects are paged from the server and each is expanded into its
 * repositories. Changing the filter drops the initial and selected repositories if they belong to
 * another project. A reactive effect selects the repository automatically when exactly one is
 * loaded, and the selection feeds a permissions model whose result is exposed as a flag.
 */
package com.intellij.spaceport.gateway.rd.repository

import circlet.client.api.PR_Project
import circlet.client.api.PrincipalIn
import circlet.client.api.ProfileIdentifier
import circlet.client.api.ProjectPermissionTarget
import circlet.client.api.ProjectReposRecord
import circlet.client.api.identifier
import circlet.client.api.impl.permissionChecker
import circlet.client.api.impl.projects
import circlet.common.permissions.RepoConnection
import circlet.platform.api.Ref
import circlet.platform.client.KCircletClient
import circlet.platform.client.XPagedListOnFlux
import circlet.platform.client.resolve
import circlet.platform.client.resolveOrFetch
import circlet.platform.client.toExtensionRef
import circlet.platform.client.xTransformedPagedListOnFlux
import circlet.workspaces.Workspace
import com.intellij.openapi.application.runInEdt
import com.intellij.spaceport.gateway.rd.SpaceCreateRdPermissionsInProjectModel
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import runtime.batch.toBatch
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.effect
import runtime.reactive.lastLoadedValueOrDefault
import runtime.reactive.mutableProperty
import runtime.reactive.property.map

class SpaceCreateRdRepositoriesVmImpl(
  override val lifetime: Lifetime,
  private val space: Workspace,
  filterProject: Property<Ref<PR_Project>?>,
  repository: SpaceProjectRepository?,
) : SpaceCreateRdRepositoriesVm, Lifetimed {

  /**
   * The writable backing lets the init block clear it while callers see a read-only property.
   */
  private val _initialRepository = mutableProperty(repository)
  override val initialRepository: Property<SpaceProjectRepository?> = _initialRepository

  override val selectedRepository: MutableProperty<SpaceProjectRepository?> = mutableProperty(repository)
  /**
   * Recomputed on each filter change, so a new paged list replaces the old one.
   */
  override val repositories: Property<XPagedListOnFlux<List<SpaceProjectRepository>>> = lifetime.map(filterProject) { project ->
    repositories(this.lifetime, space.client, project)
  }

  private val permissionVm = SpaceCreateRdPermissionsInProjectModel(lifetime, space, selectedRepository)

  /**
   * Reports true until the permission model has loaded a value.
   */
  override val hasPermissionsToCreateDevEnv: Property<Boolean> =
    lifetime.lastLoadedValueOrDefault(permissionVm.hasPermissionsToCreateDevEnv, true)

  init {
    filterProject.forEach(lifetime) {
      // A null filter clears a repository from any project, since null never equals a project id;
      // a null filter with a null repository keeps it.
      if (it?.id != initialRepository.value?.project?.id) {
        _initialRepository.value = null
      }
      if (it?.id != selectedRepository.value?.project?.id) {
        selectedRepository.value = null
      }
    }
    runInEdt {
      lifetime.effect {
        // Reading live values subscribes the effect, so it reruns as pages load or the filter
        // changes.
        val currentRepositoriesFlux = repositories.live
        // Select the repository automatically when it is the only one available
        currentRepositoriesFlux.elements.live.flatten().singleOrNull()?.let {
          // Zero or several loaded repositories leave the selection unchanged.
          selectedRepository.value = it
        }
      }
    }
  }

  /**
   * Each project in a batch becomes one inner list, so pages hold lists of repositories grouped
   * per project.
   */
  private fun repositories(lifetime: Lifetime,
                           client: KCircletClient,
                           project: Ref<PR_Project>?): XPagedListOnFlux<List<SpaceProjectRepository>> {
    // The trailing lambda picks the source: a filtered project yields a one-item batch, otherwise
    // projects are paged by the given batch; items are keyed by project id.
    return lifetime.xTransformedPagedListOnFlux(client,
                                                { list ->
                                                  list.map { projectRef ->
                                                    val projectRepos = projectRef.toExtensionRef(ProjectReposRecord::class).resolveOrFetch().repos
                                                    // Checked once per project, so every repository of
                                                    // that project shares the same read flag.
                                                    val hasPermission = space.client.api.permissionChecker().checkPermission(
                                                      PrincipalIn.Profile(ProfileIdentifier.Me),
                                                      RepoConnection.Read.uniqueCode,
                                                      ProjectPermissionTarget(projectRef.resolve().identifier))
                                                    projectRepos.map {
                                                      SpaceProjectRepository(
                                                        projectRef,
                                                        hasPermission,
                                                        it.name)
                                                    }
                                                  }
                                                },
                                                { it.id },
                                                true) { batch ->
      project?.let { listOf(project).toBatch() } ?: client.api.projects().projectsBatch(batch, null)
    }
  }
}
