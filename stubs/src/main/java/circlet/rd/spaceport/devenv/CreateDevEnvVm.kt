// Stand-in for the hosted service SDK's view model of the new-environment form
// (circlet.rd.spaceport.devenv.CreateDevEnvVm): the templates (dev configurations) of the server, the one chosen, its
// warm-up snapshots and personal parameters, the name and branch typed, and the creation call, all through
// <server>/api/sdk/. A failed load goes to the context's handleFailure; a refused creation throws RpcException.
package circlet.rd.spaceport.devenv

import circlet.platform.api.Ref
import circlet.platform.client.KCircletClient
import circlet.platform.client.resolve
import circlet.rd.api.RdHotPoolState
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.spaceport.InNewDevEnvParameters
import circlet.rd.api.spaceport.RdDevConfiguration
import circlet.rd.api.warmup.Rd_WarmupExec
import circlet.platform.client.ApiClient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import libraries.coroutines.extra.Lifetimed
import libraries.coroutines.extra.launch
import runtime.reactive.LoadingValue
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.derived
import runtime.reactive.mutableProperty
import runtime.ui

class CreateDevEnvVm(
  private val ctx: runtime.reactive.VMCtx,
  projectId: String?,
  val messages: CreateDevConfBasedDevEnvMessages,
  val client: KCircletClient,
  lastPersistedState: InNewDevEnvParameters?,
  private val persistState: (RdDevConfiguration) -> Unit,
) : Lifetimed by ctx {
  private val api = client.api

  val availableTemplates: MutableProperty<LoadingValue<List<Ref<RdDevConfiguration>>>> = mutableProperty(LoadingValue.Loading)
  val templateRef: MutableProperty<Ref<RdDevConfiguration>?> = mutableProperty(null)
  private val _template = mutableProperty<RdDevConfiguration?>(null)
  val template: Property<RdDevConfiguration?> = _template
  val availableWarmups: MutableProperty<LoadingValue<List<Ref<Rd_WarmupExec>>>> = mutableProperty(LoadingValue.Loading)
  val warmupRef: MutableProperty<Ref<Rd_WarmupExec>?> = mutableProperty(null)
  /** The latest warm-up snapshot of the template, used when [warmupEnabled]; [warmupRef] is the one used. */
  val warmup: Property<LoadingValue<Ref<Rd_WarmupExec>?>> = derived {
    when (val warmups = availableWarmups.live) {
      is LoadingValue.Loaded -> LoadingValue.Loaded(warmups.value.lastOrNull())
      is LoadingValue.Failure -> warmups
      LoadingValue.Loading -> LoadingValue.Loading
    }
  }
  val warmupEnabled: MutableProperty<Boolean> = mutableProperty(true)
  val envName: MutableProperty<String> = mutableProperty("")
  /** The branch of a template with one repository; one with several takes [repoBranchOverrideVm]'s. */
  val branch: MutableProperty<String> = mutableProperty("")
  val branchPlaceholder: Property<String> = derived {
    template.live?.repoConnections?.singleOrNull()?.defaultBranch?.let(messages::branch) ?: messages.defaultBranch()
  }
  val repoBranchOverrideVm = RepoBranchOverrideVm(this, derived { template.live?.repoConnections.orEmpty() }, messages)
  val personalParametersVm = PersonalParametersVm()
  val userParametersVm = UserPersonalParametersVm(ctx, api)
  val standbyPoolState: Property<RdHotPoolState?> = mutableProperty(null)
  val userHasNoSshKeys: MutableProperty<LoadingValue<Boolean>> = mutableProperty(LoadingValue.Loading)

  init {
    launch(ui) {
      try {
        val templates = api.list("rd-dev-configurations/list", RdDevConfiguration.serializer(),
                             buildJsonObject { projectId?.let { put("projectId", JsonPrimitive(it)) } }).map { Ref(it.id, it) }
        templateRef.value = templates.firstOrNull { it.id == lastPersistedState?.template }
        availableTemplates.value = LoadingValue.Loaded(templates)
        userHasNoSshKeys.value = LoadingValue.Loaded(api.call("rd-ssh-keys/count", buildJsonObject {}).jsonPrimitive.content == "0")
      }
      catch (e: Exception) {
        ctx.handleFailure(e)
      }
    }
    templateRef.forEach(lifetime) { ref -> chosen(ref?.resolve()) }
    derived { if (warmupEnabled.live) warmup.live else null }.forEach(lifetime) { used ->
      if (used is LoadingValue.Loaded) warmupRef.value = used.value else if (used == null) warmupRef.value = null
    }
  }

  private fun chosen(chosen: RdDevConfiguration?) {
    _template.value = chosen
    warmupRef.value = null
    personalParametersVm.parametersMapping.value = chosen?.personalParameters?.parameters.orEmpty().map {
      if (it.path != null) PersonalParameterMapping.FilePersonalParameterMapping(it.path, it.required, it.description)
      else PersonalParameterMapping.EnvVarPersonalParameterMapping(it.name.orEmpty(), it.required, it.description)
    }
    availableWarmups.value = LoadingValue.Loading
    if (chosen == null) return
    launch(ui) {
      availableWarmups.value = try {
        LoadingValue.Loaded(api.list("rd-warmups/list", Rd_WarmupExec.serializer(), buildJsonObject { put("template", JsonPrimitive(chosen.id)) })
                              .map { Ref(it.id, it) })
      }
      catch (e: Exception) {
        LoadingValue.Failure(e)
      }
    }
  }

  /** Creates the environment from the form; the template is remembered once the server has accepted it. */
  suspend fun create(): Ref<Rd_Workspace> {
    val chosen = template.value ?: error("No dev configuration chosen")
    val answer = api.call("rd-workspaces/create", buildJsonObject {
      put("template", JsonPrimitive(chosen.id))
      put("name", JsonPrimitive(envName.value.ifBlank { chosen.name }))
      branch.value.takeIf { it.isNotBlank() }?.let { put("branch", JsonPrimitive(it)) }
      put("branches", JsonObject(repoBranchOverrideVm.branches().mapValues { JsonPrimitive(it.value) }))
      warmupRef.value?.let { put("warmup", JsonPrimitive(it.id)) }
      put("parameters", JsonObject(personalParametersVm.parametersMapping.value.mapNotNull { mapping ->
        val id = mapping.userParameterId.value ?: return@mapNotNull null
        val target = when (mapping) {
          is PersonalParameterMapping.EnvVarPersonalParameterMapping -> mapping.name
          is PersonalParameterMapping.FilePersonalParameterMapping -> mapping.path
        }
        target to JsonPrimitive(id)
      }.toMap()))
    })
    persistState(chosen)
    return ApiClient.json.decodeFromJsonElement(Rd_Workspace.serializer(), answer).let { Ref(it.id, it) }
  }
}
