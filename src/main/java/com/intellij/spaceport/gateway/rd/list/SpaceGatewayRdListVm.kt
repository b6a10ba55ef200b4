/*
 * Builds the list of the user's personal workspaces for one Space workspace, grouped into one view
 * model per project. On creation it waits for the rd availability check. If that passes, it opens
 * a durable subscription: the initial snapshot builds the project VMs and clears the loading flag,
 * and later updates either add a project VM or feed the changed workspace into the existing one.
 * Instance types load once, reload every minute, and are shared with every project VM.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.platform.client.durableFlux
import circlet.platform.client.property
import circlet.rd.api.impl.rdInstanceTypesService
import circlet.rd.api.impl.rdPersonalWorkspacesService
import circlet.workspaces.Workspace
import com.intellij.spaceport.components.acquireSettings
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.util.concurrency.annotations.RequiresEdt
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import libraries.coroutines.extra.delay
import libraries.coroutines.extra.launch
import runtime.batch.batchAll
import runtime.reactive.LoadingProperty
import runtime.reactive.Property
import runtime.reactive.awaitLoaded
import runtime.reactive.derived
import runtime.reactive.load
import runtime.reactive.mutableProperty
import runtime.reactive.repeatableLoadingProperty
import runtime.ui

/**
 * The constructor must run on the EDT. Members of AbstractSpaceGatewayContext are delegated to the
 * given context.
 */
class SpaceGatewayRdListVm @RequiresEdt constructor(
  override val lifetime: Lifetime,
  context: AbstractSpaceGatewayContext,
  val space: Workspace,
  private val filter: Property<SpaceGatewayRdListFilter>,
) : Lifetimed, AbstractSpaceGatewayContext by context {
  private val rdPersonalWorkspaces = rdPersonalWorkspacesService(space.client.api)

  /**
   * The key pairs the project VM with the workspace id, so the same workspace id under another
   * project VM gets its own subscription.
   */
  private val subscribedWorkspaceIds = mutableSetOf<Pair<PersonalWorkspacesInProjectVM, String>>()

  private val _isLoading = mutableProperty(true)
  val isLoading: Property<Boolean> = _isLoading

  private val _personalWorkspacesInProjectVMs = mutableProperty<List<PersonalWorkspacesInProjectVM>>(emptyList())
  val allPersonalWorkspacesInProjectVM: Property<List<PersonalWorkspacesInProjectVM>> = _personalWorkspacesInProjectVMs

  /**
   * Project VMs whose dev environment list is empty are hidden here, while
   * allPersonalWorkspacesInProjectVM keeps them.
   */
  val personalWorkspacesInProjectVMs: Property<List<PersonalWorkspacesInProjectVM>> = derived {
    _personalWorkspacesInProjectVMs.live.filter {
      it.rdRepositoryDevEnvVmList.live.isNotEmpty()
    }
  }

  /**
   * Because all on an empty list is true, this is also true before any project VM exists.
   */
  val isEmpty: Property<Boolean> = derived { _personalWorkspacesInProjectVMs.live.all { it.isEmpty.live } }

  /**
   * Missing settings or a missing on-prem flag count as released. The result is false only when
   * on-prem is true and no extension equals "rd": for example isOnPrem=true with extensions ["x"]
   * gives false.
   */
  val rdReleased: LoadingProperty<Boolean> = lifetime.load {
    val settings = acquireSettings(space) ?: return@load true
    val isOnPrem = settings.isOnPrem ?: return@load true
    val isRdExtensionReleased = settings.extensions.any { it == "rd" }
    (!isOnPrem || isRdExtensionReleased)
  }

  private val instanceTypes = repeatableLoadingProperty {
    rdInstanceTypesService(space.client.api).getInstanceTypes(null, batchAll).data.associateBy { it.instanceTypeId }
  }

  init {
    launch(lifetime, ui) {
      // When rd is not released, no subscription is made, so the list stays empty and only the
      // loading flag drops.
      if (rdReleased.awaitLoaded()) {
        subscribeOnWorkspaces()
      }
      else {
        _isLoading.value = false
      }
    }

    // refresh instance types every minute
    launchOnUi {
      while (true) {
        delay(60000)
        instanceTypes.repeat()
      }
    }
  }

  private fun subscribeOnWorkspaces() {
    durableFlux(lifetime, space.client,
                { lt ->
                  val personalWorkspaces = rdPersonalWorkspaces.getPersonalWorkspacesChannel(lt, null, null, null, null, 1)
                  // The initial snapshot replaces the whole list. Each project VM is tied to the
                  // list's lifetime rather than the subscription lifetime lt.
                  _personalWorkspacesInProjectVMs.value = personalWorkspaces.initial.items.map {
                    PersonalWorkspacesInProjectVM.create(lifetime, context, space, it.projectId, filter, instanceTypes)
                  }
                  _isLoading.value = false
                  personalWorkspaces.channel
                },
                { update ->
                  val repositoryWorkspacesVM = _personalWorkspacesInProjectVMs.value.firstOrNull { it.projectId == update.projectId }
                  // Projects are matched by projectId. An update for an unknown project adds a new
                  // VM at the front of the list.
                  if (repositoryWorkspacesVM == null) {
                    val personalWorkspacesInProjectVM = PersonalWorkspacesInProjectVM.create(lifetime,
                                                                                             context,
                                                                                             space,
                                                                                             update.projectId,
                                                                                             filter,
                                                                                             instanceTypes)
                    _personalWorkspacesInProjectVMs.value = listOf(personalWorkspacesInProjectVM) + _personalWorkspacesInProjectVMs.value
                  }
                  else {
                    // The current value of the workspace is pushed at once, before any change
                    // subscription is set up.
                    repositoryWorkspacesVM.updateRdWorkspace(update.workspaceRef.property())
                    // Later changes of this workspace are pushed into the same project VM until
                    // the list's lifetime ends; each workspace is subscribed to only once per project VM.
                    if (subscribedWorkspaceIds.add(repositoryWorkspacesVM to update.workspaceRef.id)) {
                      update.workspaceRef.property().changes.forEach(lifetime) {
                        repositoryWorkspacesVM.updateRdWorkspace(update.workspaceRef.property())
                      }
                    }
                  }
                })
  }
}
