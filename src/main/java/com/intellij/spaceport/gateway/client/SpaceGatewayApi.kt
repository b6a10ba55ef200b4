/*
 * Contract for the gateway's calls to a server: each suspend method fetches or changes one thing,
 * such as the user profile, a workspace, its connection info or a project, or revokes this
 * client's access.
 */
package com.intellij.spaceport.gateway.client

import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.client.data.PR_Project
import com.intellij.spaceport.gateway.client.data.RdGatewayConnectionInfo
import com.intellij.spaceport.gateway.client.data.RdWorkspace
import com.intellij.spaceport.gateway.client.data.UserProfile

interface SpaceGatewayApi {
  val server: String

  val space: Workspace

  suspend fun me(): UserProfile

  /**
   * Nullable because the implementation returns null when the reply can't be parsed as connection
   * info.
   */
  suspend fun rdGatewayConnectionInfo(workspaceId: String): RdGatewayConnectionInfo?

  suspend fun rdWorkspace(workspaceId: String): RdWorkspace

  suspend fun projectInfo(projectId: String): PR_Project

  suspend fun activateWorkspace(workspaceId: String)

  suspend fun restartWorkspace(workspaceId: String)

  suspend fun revokeAccess()
}
