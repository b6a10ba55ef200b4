// Stand-in for the hosted service SDK's personal parameters of the chosen template
// (circlet.rd.spaceport.devenv.PersonalParametersVm): one mapping for each parameter the template maps.
package circlet.rd.spaceport.devenv

import runtime.reactive.MutableProperty
import runtime.reactive.mutableProperty

class PersonalParametersVm {
  val parametersMapping: MutableProperty<List<PersonalParameterMapping>> = mutableProperty(emptyList())
}
