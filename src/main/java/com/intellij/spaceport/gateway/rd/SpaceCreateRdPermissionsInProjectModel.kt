package com.intellij.spaceport.gateway.rd

import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.rd.repository.SpaceProjectRepository
import libraries.coroutines.extra.Lifetime
import runtime.reactive.LoadingProperty
import runtime.reactive.LoadingValue
import runtime.reactive.MutableProperty
import runtime.reactive.forEach
import runtime.reactive.load
import runtime.reactive.mutableProperty

/**
 * Whether the signed-in user may create a dev environment from the selected repository: the repository
 * read right in its project, as the server answered it when the repository was listed; no selection is allowed.
 */
class SpaceCreateRdPermissionsInProjectModel(
  lifetime: Lifetime,
  space: Workspace,
  selectedRepository: MutableProperty<SpaceProjectRepository?>,
) {
  /**
   * Holds Loading until the first selection has been evaluated.
   */
  private val _hasPermissionsToCreateDevEnv = mutableProperty<LoadingValue<Boolean>>(LoadingValue.Loading)
  val hasPermissionsToCreateDevEnv: LoadingProperty<Boolean> = _hasPermissionsToCreateDevEnv

  init {
    // Re-evaluated on every selection change. The answer is the hasPermission flag already on the
    // repository, with no further server call.
    lifetime.forEach(selectedRepository) { repository ->
      load { repository == null || repository.hasPermission }.forEach(lifetime) { _hasPermissionsToCreateDevEnv.value = it }
    }
  }
}
