/*
 * Serializable wrapper for one required string id; decoding fails if it's missing.
 */
package com.intellij.spaceport.gateway.client.data

import kotlinx.serialization.Serializable

@Serializable
data class IdeType(
    val id: String,
)
