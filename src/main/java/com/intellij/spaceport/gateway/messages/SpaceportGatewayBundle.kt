/*
 * Looks up the gateway's localized messages by key in the SpaceportGatewayBundle resource bundle,
 * filling in the given parameters.
 */
package com.intellij.spaceport.gateway.messages

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.SpaceportGatewayBundle"

object SpaceportGatewayBundle : DynamicBundle(BUNDLE) {
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
