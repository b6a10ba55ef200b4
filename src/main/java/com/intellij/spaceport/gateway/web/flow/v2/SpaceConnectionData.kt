/*
 * Holds the fixed data for connecting to one workspace and derives the workspace link once, at
 * construction, from the server and workspace id.
 */
package com.intellij.spaceport.gateway.web.flow.v2

import circlet.rd.api.RdWorkspaceState
import com.intellij.openapi.util.NlsSafe
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.utils.SpaceUrls
import kotlin.time.Duration

/**
 * Equality, hashCode and copy cover only the constructor properties, so two instances that differ
 * only in workspaceLink can never exist.
 */
data class SpaceConnectionData(
  val workspaceId: String,
  val workspaceStatus: RdWorkspaceState,
  val workspaceNumber: Int,
  val projectKey: String,
  @NlsSafe val projectName: String,
  val spaceServer: String,
  val ideBuild: String,
  val ideTypeId: String,
  val authCode: String,
  val estimateTimeToOpen: Duration? = null,
  val context: AbstractSpaceGatewayContext
) {
  /**
   * Computed per instance, so copy with a new server or workspaceId gets a fresh link.
   */
  val workspaceLink = SpaceUrls.rd(spaceServer, workspaceId)
}
