package com.intellij.spaceport.gateway.client.data

import kotlinx.serialization.Serializable

/**
 * Model of Space user profile fields.
 */
@Serializable
data class UserProfile(val id: String, val name: ProfileName, val username: String)
