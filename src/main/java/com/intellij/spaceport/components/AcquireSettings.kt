package com.intellij.spaceport.components

import circlet.platform.client.ApiClient
import circlet.workspaces.Workspace
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The organization's settings that the connector reads: whether the server runs on premises, and its extensions. */
@Serializable
data class SpaceOrganizationSettings(val isOnPrem: Boolean? = null, val extensions: List<String> = emptyList())

/** The settings of the organization [space] is signed in to, or null when the server gives none. */
suspend fun acquireSettings(space: Workspace): SpaceOrganizationSettings? =
  runCatching { space.client.api.call("organization/settings", JsonObject(emptyMap())) }.getOrNull()
    ?.let { ApiClient.json.decodeFromJsonElement(SpaceOrganizationSettings.serializer(), it) }
