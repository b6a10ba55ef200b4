/*
 * Mutable holder for a new dev environment's template name, which is null when none is chosen.
 */
package com.intellij.spaceport.gateway.spaceport

data class SpaceportNewDevEnvStorage(
  var template: String? = null,
)
