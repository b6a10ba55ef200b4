// Stand-in for the hosted service SDK's mapping of a template's personal parameter
// (circlet.rd.spaceport.devenv.PersonalParameterMapping): the variable or file it fills and the user's parameter chosen.
package circlet.rd.spaceport.devenv

import runtime.reactive.MutableProperty
import runtime.reactive.mutableProperty

sealed class PersonalParameterMapping(val required: Boolean, val description: String?) {
  val userParameterId: MutableProperty<String?> = mutableProperty(null)

  class EnvVarPersonalParameterMapping(val name: String, required: Boolean, description: String?) :
    PersonalParameterMapping(required, description)

  class FilePersonalParameterMapping(val path: String, required: Boolean, description: String?) :
    PersonalParameterMapping(required, description)
}
