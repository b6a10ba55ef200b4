// Stand-in for the hosted service SDK's choice of a user parameter for one template parameter
// (circlet.rd.spaceport.devenv.DevConfPersonalParametersSelectVm); the choice is written to the mapping.
package circlet.rd.spaceport.devenv

import circlet.rd.api.spaceport.RdPersonalParameter
import libraries.coroutines.extra.Lifetime
import runtime.reactive.MutableProperty
import runtime.reactive.mutableProperty

class DevConfPersonalParametersSelectVm(lifetime: Lifetime, val mapping: PersonalParameterMapping,
                                        val userParameters: List<RdPersonalParameter>) {
  val selected: MutableProperty<RdPersonalParameter?> =
    mutableProperty(userParameters.firstOrNull { it.id == mapping.userParameterId.value })

  init {
    selected.forEach(lifetime) { mapping.userParameterId.value = it?.id }
  }
}
