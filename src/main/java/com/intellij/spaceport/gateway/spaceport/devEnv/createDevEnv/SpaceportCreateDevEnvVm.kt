/*
 * Defines the contract for a view model that creates a dev environment in a Space workspace. It
 * exposes reactive flags and state for the UI, parameter selection models, and a suspending create
 * call whose outcome is either a created workspace reference or an RPC error.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import circlet.platform.api.Ref
import circlet.rd.api.RdHotPoolState
import circlet.rd.api.Rd_Workspace
import circlet.rd.spaceport.devenv.CreateDevEnvVm
import circlet.rd.spaceport.devenv.UserPersonalParametersVm
import circlet.workspaces.Workspace

import com.intellij.spaceport.gateway.rd.SpaceGatewayRdContentComponentVm
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdContentComponentVm.HeaderAction

import runtime.RpcException
import runtime.reactive.NULL_PROPERTY
import runtime.reactive.Property

interface SpaceportCreateDevEnvVm : SpaceGatewayRdContentComponentVm {

  val space: Workspace

  /**
   * The default returns NULL_PROPERTY, so implementors show no extra header action unless they
   * override it.
   */
  override val additionalHeaderAction: Property<HeaderAction?>
    get() = NULL_PROPERTY

  val common: CreateDevEnvVm

  val devEnvCreationDisabled: Property<Boolean>
  val devEnvCreationInProgress: Property<Boolean>

  val hotPoolState: Property<RdHotPoolState?>
  val userHasNoSshKeys: Property<Boolean>
  val devTemplateHasParams: Property<Boolean>

  val parameterSelectors: PersonalParameterSelectorsVm
  val userParametersVm: UserPersonalParametersVm

  /**
   * The result is nullable alongside its two outcome classes, so callers must handle null, Created
   * and Error.
   */
  suspend fun createDevEnv(): CreateWorkspaceResult?

  /** Lets the user add a personal parameter (the new-parameter dialog); the parameter lists reload with it. */
  fun openPersonalParameters()

  /**
   * Sealed, so a `when` over Created and Error is exhaustive without an else branch.
   */
  sealed class CreateWorkspaceResult {
    class Created(val devEnv: Ref<Rd_Workspace>) : CreateWorkspaceResult()
    class Error(
      val error: RpcException,
    ) : CreateWorkspaceResult()
  }
}
