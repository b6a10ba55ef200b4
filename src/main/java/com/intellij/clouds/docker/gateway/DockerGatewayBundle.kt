/*
 * Resolves the gateway's localized texts by looking up a key in the messages.DockerGatewayBundle
 * resource bundle and filling in its params.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.DockerGatewayBundle"

object DockerGatewayBundle : DynamicBundle(BUNDLE) {
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
