/*
 * Holds one repository name in a data class that kotlinx.serialization can encode and decode.
 */
package com.intellij.spaceport.gateway.client.data

import kotlinx.serialization.Serializable

@Serializable
data class RdWorkspaceVcsData(val repoName: String)
