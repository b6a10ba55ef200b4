/*
 * Holds a dev environment state together with an optional, localizable reason text.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.rd.api.RdWorkspaceState
import org.jetbrains.annotations.Nls

data class DevEnvErrorState(
    val status: RdWorkspaceState,
    @Nls val reason: String?
)
