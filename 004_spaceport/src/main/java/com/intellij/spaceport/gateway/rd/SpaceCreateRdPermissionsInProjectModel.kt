package com.intellij.spaceport.gateway.rd

import circlet.client.api.PrincipalIn
import circlet.client.api.ProfileIdentifier
import circlet.client.api.ProjectPermissionTarget
import circlet.client.api.identifier
import circlet.client.api.impl.permissionChecker
import circlet.common.permissions.RepoConnection
import circlet.platform.client.resolve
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
 * Whether the signed-in user may create a dev environment from the selected repository: the server
 * checks the repository read right in its project again at each selection; no selection is allowed.
 */
class SpaceCreateRdPermissionsInProjectModel(
  lifetime: Lifetime,
  space: Workspace,
  selectedRepository: MutableProperty<SpaceProjectRepository?>,
) {
  private val _hasPermissionsToCreateDevEnv = mutableProperty<LoadingValue<Boolean>>(LoadingValue.Loading)
  val hasPermissionsToCreateDevEnv: LoadingProperty<Boolean> = _hasPermissionsToCreateDevEnv

  init {
    lifetime.forEach(selectedRepository) { repository ->
      load {
        repository == null || space.client.api.permissionChecker().checkPermission(
          PrincipalIn.Profile(ProfileIdentifier.Me), RepoConnection.Read.uniqueCode,
          ProjectPermissionTarget(repository.project.resolve().identifier))
      }.forEach(lifetime) { _hasPermissionsToCreateDevEnv.value = it }
    }
  }
}
