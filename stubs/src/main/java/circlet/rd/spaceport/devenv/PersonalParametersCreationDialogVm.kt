// Stand-in for the hosted service SDK's view model of the new-personal-parameter dialog
// (circlet.rd.spaceport.devenv.PersonalParametersCreationDialogVm): the key and value typed, and the creation call.
package circlet.rd.spaceport.devenv

import runtime.reactive.MutableProperty

interface PersonalParametersCreationDialogVm {
  val newParameterKey: MutableProperty<String>
  val newParameterValue: MutableProperty<String>

  suspend fun createParameter()
}
