/*
 * Backs the dialog that creates a dev environment by building one shared CreateDevEnvVm and
 * deriving the flags the UI reads from its live properties. The model is seeded with the template
 * id last saved in SpaceportSettings and writes each newly chosen id back there. isLoaded becomes
 * true at once when nothing was saved. Otherwise it waits until the initial template, templates
 * and warmups load, or two seconds pass. createDevEnv raises devEnvCreationInProgress while it
 * runs, which also disables creation, and returns an RpcException as an Error result.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import circlet.client.api.TD_MemberProfile
import circlet.rd.api.RdHotPoolState
import circlet.rd.api.spaceport.InNewDevEnvParameters
import circlet.rd.spaceport.devenv.CreateDevEnvVm
import circlet.rd.spaceport.devenv.UserPersonalParametersVm
import circlet.workspaces.Workspace

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.Messages
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.spaceport.SpaceportNewDevEnvStorage
import com.intellij.spaceport.gateway.spaceport.SpaceportSettings
import com.intellij.spaceport.gateway.spaceport.parameters.CreateParameterDialog
import com.intellij.util.concurrency.annotations.RequiresEdt

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.withTimeoutOrNull

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed

import runtime.RpcException
import runtime.reactive.LoadingValue
import runtime.reactive.Property
import runtime.reactive.VMCtx
import runtime.reactive.derived
import runtime.reactive.mutableProperty

private val LOG = Logger.getInstance(SpaceportCreateDevEnvVmImpl::class.java)

class SpaceportCreateDevEnvVmImpl @RequiresEdt constructor(override val lifetime: Lifetime, override val space: Workspace) : SpaceportCreateDevEnvVm, Lifetimed {
  override val contentName: String = SpaceportGatewayBundle.message("dialog.title.new.dev.env")

  private val _devEnvCreationInProgress = mutableProperty(false)
  override val devEnvCreationInProgress: Property<Boolean> = _devEnvCreationInProgress

  private val _isLoaded = mutableProperty(false)

  override val hotPoolState = mutableProperty<RdHotPoolState?>(null)

  // Errors reported by the model are logged at info level and shown in a modal error dialog.
  // showLoader does nothing, so no loader is ever displayed through this context.
  private class VmCtxImpl(private val delegate: Lifetime): VMCtx, Lifetimed {
    override fun handleFailure(error: Throwable) {
      LOG.info("Cannot create Dev Environment", error)
      Messages.showErrorDialog(
        error.message,
        SpaceportGatewayBundle.message("create.env.dialog.title.cannot.create.dev.environment")
      )
    }

    override fun showLoader(lifetime: Lifetime) {}

    override val lifetime: Lifetime
      get() = delegate.lifetime
  }

  // vmCtx, _isLoaded and hotPoolState are declared above common because its initialiser uses all
  // three, and Kotlin runs property initialisers in declaration order.
  private val vmCtx = VmCtxImpl(lifetime)

  override val common = createDevConfBasedDevEnvVm()

  // True only if the template has at least one required parameter and some required mapping still
  // has no user parameter chosen. For example, two required mappings with one of them unset gives
  // true.
  private val hasUnselectedRequiredParams = derived(false) {
    val anyRequired = common.template.live?.personalParameters?.parameters?.any { it.required } == true
    anyRequired && common.personalParametersVm.parametersMapping.live.any { mapping ->
      mapping.required && mapping.userParameterId.live == null
    }
  }

  override val devEnvCreationDisabled = derived(false) {
    devEnvCreationInProgress.live || common.templateRef.live == null || hasUnselectedRequiredParams.live
  }

  // Only a loaded true counts as having no keys, so this stays false while the value is loading or
  // has failed. It also stays false unless the template has SSH enabled.
  override val userHasNoSshKeys = derived(false) {
    val hasNoSshKey = common.userHasNoSshKeys.live.let { live ->
      live is LoadingValue.Loaded && live.value
    }
    common.template.live?.sshEnabled == true && hasNoSshKey
  }

  override val parameterSelectors = PersonalParameterSelectorsVm(lifetime, personalParametersVm = common.personalParametersVm, userParametersVm = common.userParametersVm)

  override val userParametersVm: UserPersonalParametersVm = common.userParametersVm

  override val user: TD_MemberProfile
    get() = space.me.value

  override val serverUrl: String
    get() = space.server

  override val isLoaded: Property<Boolean>
    get() = _isLoaded

  override val devTemplateHasParams = derived(false) {
    common.template.live?.personalParameters != null && common.personalParametersVm.parametersMapping.live.isNotEmpty()
  }

  private fun createDevConfBasedDevEnvVm(): CreateDevEnvVm {
    val settings = SpaceportSettings.getInstance()
    val lastPersistedState = settings.newDevEnvStorage.template?.let { InNewDevEnvParameters(it) }
    val vm = CreateDevEnvVm(
      vmCtx,
      null,
      messages = SpaceportCreateDevEnvMessages,
      client = space.client,
      lastPersistedState = lastPersistedState,
      persistState = {
        settings.newDevEnvStorage = SpaceportNewDevEnvStorage(it.id)
      }
    ).also { common ->
      common.standbyPoolState.forEach(lifetime) { status ->
        hotPoolState.value = status
      }
    }

    showLoadingUntilInitialDevConfSelected(lastPersistedState, vm)
    return vm
  }

  private fun showLoadingUntilInitialDevConfSelected(
    lastPersistedState: InNewDevEnvParameters?,
    vm: CreateDevEnvVm
  ) {
    // Without a persisted template there is no initial selection to wait for, so loading ends
    // immediately.
    if (lastPersistedState?.template == null) {
      _isLoaded.value = true
    } else {
      launchOnUi {
        // A timeout yields null, which is ignored, so the view is marked loaded whether or not the
        // awaiter finished.
        withTimeoutOrNull(2.seconds, InitialDevConfAwaiter(vm))
        _isLoaded.value = true
      }
    }
  }

  override fun openPersonalParameters() {
    CreateParameterDialog(lifetime, userParametersVm).show()
  }

  override suspend fun createDevEnv(): SpaceportCreateDevEnvVm.CreateWorkspaceResult {
    return try {
      // The finally block clears the flag on success, on RpcException and on any other throw,
      // including cancellation. Exceptions other than RpcException still propagate to the caller.
      _devEnvCreationInProgress.value = true
      SpaceportCreateDevEnvVm.CreateWorkspaceResult.Created(common.create())
    } catch (e: RpcException) {
      SpaceportCreateDevEnvVm.CreateWorkspaceResult.Error(e)
    } finally {
      _devEnvCreationInProgress.value = false
    }
  }
}
