package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import circlet.rd.spaceport.devenv.CreateDevConfBasedDevEnvMessages
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle

/**
 * Supplies CreateDevEnvVm with branch placeholder texts from SpaceportGatewayBundle. branch
 * formats the given branch name into its message, while defaultBranch returns a fixed message with
 * no argument.
 */
val SpaceportCreateDevEnvMessages: CreateDevConfBasedDevEnvMessages = object : CreateDevConfBasedDevEnvMessages {
    override fun branch(branch: String): String {
        return SpaceportGatewayBundle
            .message("input.placeholder.dev.env.branch", branch)
    }

    override fun defaultBranch(): String {
        return SpaceportGatewayBundle
            .message("input.placeholder.dev.env.default.branch")
    }
}
