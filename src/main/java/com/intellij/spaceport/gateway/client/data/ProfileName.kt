/*
 * Serializable first and last name strings; neither has a default, so both are required.
 */
package com.intellij.spaceport.gateway.client.data

import kotlinx.serialization.Serializable

@Serializable
data class ProfileName(
    val firstName: String,
    val lastName: String,
)
