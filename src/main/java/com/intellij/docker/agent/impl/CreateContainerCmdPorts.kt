package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * Exposes every container port that has a host binding.
 */
internal fun CreateContainerCmd.withAllBoundPortsExposed(): CreateContainerCmd {
  // A port counts as bound only with a non-empty binding list. A null host config or binding map
  // gives an empty set.
  val bound = hostConfig?.portBindings?.bindings?.filterValues { !it.isNullOrEmpty() }?.keys.orEmpty()
  // Already exposed ports keep their order, new bound ports follow, and distinct drops the
  // repeats.
  return withExposedPorts((exposedPorts.orEmpty().toList() + bound).distinct())
}

/**
 * Drops the exposed ports that have no host binding (the image's own ports come back from the image).
 */
internal fun CreateContainerCmd.withoutUnboundExposedPorts(): CreateContainerCmd {
  val bound = hostConfig?.portBindings?.bindings?.filterValues { !it.isNullOrEmpty() }?.keys.orEmpty()
  // For example, exposed 80 and 443 with only 80 bound leaves just 80.
  return withExposedPorts(exposedPorts.orEmpty().filter { it in bound })
}
