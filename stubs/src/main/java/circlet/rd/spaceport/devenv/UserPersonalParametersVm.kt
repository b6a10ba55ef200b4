// Stand-in for the hosted service SDK's view model of the user's personal parameters
// (circlet.rd.spaceport.devenv.UserPersonalParametersVm): the list from <server>/api/sdk/rd-personal-parameters and
// the new parameter's key and value.
package circlet.rd.spaceport.devenv

import circlet.platform.client.ApiClient
import circlet.rd.api.spaceport.RdPersonalParameter
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import libraries.coroutines.extra.Lifetimed
import libraries.coroutines.extra.launch
import runtime.reactive.LoadingValue
import runtime.reactive.MutableProperty
import runtime.reactive.mutableProperty
import runtime.ui

class UserPersonalParametersVm(private val owner: Lifetimed, private val api: ApiClient) : PersonalParametersCreationDialogVm {
  val parameters: MutableProperty<LoadingValue<List<RdPersonalParameter>>> = mutableProperty(LoadingValue.Loading)
  override val newParameterKey: MutableProperty<String> = mutableProperty("")
  override val newParameterValue: MutableProperty<String> = mutableProperty("")

  init {
    owner.launch(ui) { reload() }
  }

  override suspend fun createParameter() {
    api.call("rd-personal-parameters/create", buildJsonObject {
      put("key", JsonPrimitive(newParameterKey.value)); put("value", JsonPrimitive(newParameterValue.value))
    })
    reload()
  }

  private suspend fun reload() {
    parameters.value = LoadingValue.Loaded(api.list("rd-personal-parameters/list", RdPersonalParameter.serializer()))
  }
}
