/*
 * Turns raw workspace state strings into RdWorkspaceState values, and both states and failure
 * reasons into localized display text from SpaceportGatewayBundle. The status property sends a
 * record's state string through convertToDevEnvStatus, and visibleString then maps the resulting
 * enum constant to its message. stateReasonPresentation works on its own, picking text for an
 * optional failure reason.
 */
@file:JvmName("RdWorkspaceKt")

package com.intellij.spaceport.gateway.client.data

import circlet.rd.api.RdWorkspaceState
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle

/**
 * Recomputed from the state string on each access rather than stored, so it follows the record's
 * current string but repeats the enum name scan every time.
 */
val RdWorkspace.status: RdWorkspaceState
    get() = convertToDevEnvStatus(state)

/**
 * Only the exact string "OutOfMemoryError" gets its own message; any other non-null reason is
 * shown verbatim, and null shows the generic unexpected-error text.
 */
fun stateReasonPresentation(stateReason: String?): String =
    when (stateReason) {
        "OutOfMemoryError" -> SpaceportGatewayBundle.message("dev.env.state.reason.out.of.memory")
        else -> stateReason
            ?: SpaceportGatewayBundle.message("dev.env.open.in.ide.status.unexpected.error")
    }

/**
 * The when has no else branch, so it must cover every enum constant; a new constant in
 * RdWorkspaceState stops this from compiling until a message is mapped.
 */
val RdWorkspaceState.visibleString: String
    get() = when (this) {
        RdWorkspaceState.Initializing -> SpaceportGatewayBundle.message("connections.status.dev.env.state.initializing")
        RdWorkspaceState.Activating -> SpaceportGatewayBundle.message("connections.status.dev.env.state.activating")
        RdWorkspaceState.Active -> SpaceportGatewayBundle.message("connections.status.dev.env.state.active")
        RdWorkspaceState.Restarting -> SpaceportGatewayBundle.message("connections.status.dev.env.state.restarting")
        RdWorkspaceState.Unhealthy -> SpaceportGatewayBundle.message("connections.status.dev.env.state.unhealthy")
        RdWorkspaceState.Inactive -> SpaceportGatewayBundle.message("connections.status.dev.env.state.inactive")
        RdWorkspaceState.Hibernating -> SpaceportGatewayBundle.message("connections.status.dev.env.state.hibernating")
        RdWorkspaceState.Hibernated -> SpaceportGatewayBundle.message("connections.status.dev.env.state.hibernated")
        RdWorkspaceState.Deleting -> SpaceportGatewayBundle.message("connections.status.dev.env.state.deleting")
        RdWorkspaceState.Deleted -> SpaceportGatewayBundle.message("connections.status.dev.env.state.deleted")
        RdWorkspaceState.Failed -> SpaceportGatewayBundle.message("connections.status.dev.env.state.failed")
        RdWorkspaceState.FailedToStart -> SpaceportGatewayBundle.message("connections.status.dev.env.state.failed.to.start")
        RdWorkspaceState.Created -> SpaceportGatewayBundle.message("connections.status.dev.env.state.created")
    }

// Unknown state names fall back to Initializing; "In Hibernation" is an alias of Hibernated.
fun convertToDevEnvStatus(value: String): RdWorkspaceState = when (value) {
    "In Hibernation" -> RdWorkspaceState.Hibernated
    else -> enumValues<RdWorkspaceState>().find { it.name == value } ?: RdWorkspaceState.Initializing
}
