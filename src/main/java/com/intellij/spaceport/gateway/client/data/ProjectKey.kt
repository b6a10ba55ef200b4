/*
 * Serializable data holder that wraps a single project key string.
 */
package com.intellij.spaceport.gateway.client.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectKey(
  val key: String
)
