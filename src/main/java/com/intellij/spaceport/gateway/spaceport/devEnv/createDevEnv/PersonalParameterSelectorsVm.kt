/*
 * Derives the personal-parameter selectors from two live sources, the template's mappings and the
 * user's parameters, and recomputes them whenever either changes.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import circlet.rd.spaceport.devenv.DevConfPersonalParametersSelectVm
import circlet.rd.spaceport.devenv.PersonalParametersVm
import circlet.rd.spaceport.devenv.UserPersonalParametersVm
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import runtime.reactive.LoadingValue
import runtime.reactive.Property
import runtime.reactive.derived

/**
 * One selector for each parameter the chosen template maps, offering the user's personal parameters; loading while
 * the user's parameters load.
 */
class PersonalParameterSelectorsVm(
  override val lifetime: Lifetime,
  personalParametersVm: PersonalParametersVm,
  userParametersVm: UserPersonalParametersVm,
) : Lifetimed {
  /**
   * When loaded, there is one selector per mapping, each sharing this view model's lifetime and
   * the user's loaded parameters. A Failure passes through unchanged, and Loading stays Loading.
   * With no mappings, the loaded list is empty.
   */
  val selectors: Property<LoadingValue<List<DevConfPersonalParametersSelectVm>>> = derived(LoadingValue.Loading) {
    val mappings = personalParametersVm.parametersMapping.live
    when (val userParameters = userParametersVm.parameters.live) {
      is LoadingValue.Loaded -> LoadingValue.Loaded(mappings.map { DevConfPersonalParametersSelectVm(lifetime, it, userParameters.value) })
      is LoadingValue.Failure -> userParameters
      LoadingValue.Loading -> LoadingValue.Loading
    }
  }
}
