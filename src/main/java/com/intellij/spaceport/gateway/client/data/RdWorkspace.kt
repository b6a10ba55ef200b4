/*
 * Carries one workspace record for kotlinx serialization; state stays a raw string that the status
 * extension parses, and stateReason may be absent.
 */
package com.intellij.spaceport.gateway.client.data

import kotlinx.serialization.Serializable

@Serializable
data class RdWorkspace(
        val id: String,
        val externalId: String,
        val name: String,
        val number: Int,
        val projectId: String,
        val state: String,
        val vcsData: RdWorkspaceVcsData,
        val ideType: IdeType,
        val stateReason: String? = null
)
