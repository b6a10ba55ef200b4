/*
 * Serializable record of a string id, a ProjectKey and a display name, all required.
 */
package com.intellij.spaceport.gateway.client.data

import kotlinx.serialization.Serializable

@Serializable
data class PR_Project(
    val id: String,
    val key: ProjectKey,
    val name: String
)
