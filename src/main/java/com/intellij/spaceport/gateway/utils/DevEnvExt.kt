/*
 * Treats a workspace as deleted when its state is Deleting or Deleted, and every check reads one
 * private set.
 */
package com.intellij.spaceport.gateway.utils

import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.Rd_Workspace

private val deletedStatuses = setOf(RdWorkspaceState.Deleting, RdWorkspaceState.Deleted)

fun getDeletedStatuses() = deletedStatuses

fun RdWorkspaceState.isDeletedOrDeleting() = deletedStatuses.contains(this)

fun Rd_Workspace.isDeletedOrDeleting() = deletedStatuses.contains(this.state)
