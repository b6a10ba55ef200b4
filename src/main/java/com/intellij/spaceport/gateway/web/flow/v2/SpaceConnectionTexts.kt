/*
 * Builds the user-facing status line for a Space connection from the message bundle. For an
 * activation with an estimated time, it shows a countdown, or how far past the estimate it is. The
 * countdown path reads the current activation progress, computes the remaining seconds from
 * startedAt and eta, and returns a copy of that progress with only the text replaced. States
 * without an estimate, and every other state, are turned into text by mapping the state to a
 * bundle key.
 */
package com.intellij.spaceport.gateway.web.flow.v2

import circlet.rd.api.RdWorkspaceState
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun SpaceConnectionState.Activation.textProgressSecondsPassed(): SpaceConnectionState.Activation.ActivationProgress {
    val status = activationProgress.value
    val eta = status.eta
    // With no eta there is nothing to count down, so the progress text falls back to the state's
    // plain description from presentableText.
    return if (eta == null) status.copy(progress = presentableText()) else {
        // startedAt is subtracted from System.currentTimeMillis(), so it must be an epoch time in
        // milliseconds, or the elapsed time is meaningless.
        val elapsedMs = (System.currentTimeMillis() - status.startedAt).toDuration(DurationUnit.MILLISECONDS)
        // remaining time, truncated to whole seconds
        val delta = (eta - elapsedMs).inWholeSeconds.toDuration(DurationUnit.SECONDS)
        // Example: eta 90s and elapsed 30.7s leave 59.3s, which is cut to 59s and shown as an
        // estimate. If elapsed is 100s, delta is -10s and the overtime message gets 10s. A delta
        // of exactly 0 falls into the overtime branch and shows 0s.
        when {
            delta > 0.seconds -> status.copy(
                progress = SpaceportGatewayBundle.message("connections.status.activating.estimate", delta)
            )
            else -> status.copy(
                progress = SpaceportGatewayBundle.message("connections.status.activating.overtime", delta * -1)
            )
        }
    }
}

/**
 * Uses the same bundle key as the Authorising state.
 */
fun connectingToSpace(): String = SpaceportGatewayBundle.message("connections.status.connecting.to.space")

/**
 * Every branch except Failed is looked up in the bundle. Failed returns its errorDescription as it
 * is.
 */
fun SpaceConnectionState.presentableText(): String = when (this) {
    is SpaceConnectionState.Authorising -> SpaceportGatewayBundle.message("connections.status.connecting.to.space")
    is SpaceConnectionState.AuthorisationFailed -> SpaceportGatewayBundle.message("connections.status.connecting.to.space.failed")
    is SpaceConnectionState.Connecting -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.connecting.to.dev.env")
    is SpaceConnectionState.Connected -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.connecting.to.jetbrains.client")
    is SpaceConnectionState.Disconnected -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.disconnected")
    is SpaceConnectionState.ActivationFailed -> SpaceportGatewayBundle.message("connections.status.dev.env.activation.failed")
    is SpaceConnectionState.Failed -> errorDescription
    is SpaceConnectionState.Activation -> {
        // Picks only a bundle key and resolves it once afterwards. Any workspace state not listed,
        // including null, gets the generic waiting message.
        when(workspaceStatus) {
            RdWorkspaceState.Initializing -> "dev.env.open.in.ide.status.initializing.dev.env"
            RdWorkspaceState.Active -> "dev.env.open.in.ide.status.dev.env.is.active.starting.jetbrains.client"
            RdWorkspaceState.Activating -> "dev.env.open.in.ide.status.activating.dev.env"
            RdWorkspaceState.Created -> "dev.env.open.in.ide.status.dev.env.is.created.waiting.for.active.state"
            RdWorkspaceState.Hibernated -> "dev.env.open.in.ide.status.dev.env.hibernated.activating"
            RdWorkspaceState.Hibernating -> "dev.env.open.in.ide.status.hibernating.dev.env"
            RdWorkspaceState.Restarting -> "dev.env.open.in.ide.status.restarting.dev.env"
            RdWorkspaceState.Deleting -> "connections.status.dev.env.state.deleting"
            RdWorkspaceState.Deleted -> "connections.status.dev.env.state.deleted"
            RdWorkspaceState.Failed -> "dev.env.open.in.ide.status.dev.env.failed.restarting"
            RdWorkspaceState.FailedToStart -> "dev.env.open.in.ide.status.dev.env.failed.to.start.restarting"
            else -> "dev.env.open.in.ide.status.waiting.for.dev.env"
        }.let { SpaceportGatewayBundle.message(it) }
    }
}
