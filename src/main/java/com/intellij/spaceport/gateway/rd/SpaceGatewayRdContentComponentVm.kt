/*
 * Supplies what the content factory renders: header texts, an optional reactive header button and
 * a loaded flag that gates the main component.
 */
package com.intellij.spaceport.gateway.rd

import circlet.client.api.TD_MemberProfile
import runtime.reactive.Property

interface SpaceGatewayRdContentComponentVm {
  val contentName: String
  val user: TD_MemberProfile
  val serverUrl: String
  val additionalHeaderAction: Property<HeaderAction?>
  val isLoaded: Property<Boolean>

  data class HeaderAction(
    val name: String,
    val action: () -> Unit
  )
}
