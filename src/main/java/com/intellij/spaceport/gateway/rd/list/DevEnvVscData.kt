/*
 * Holds a name and a branch string, both marked safe to display without localization.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.openapi.util.NlsSafe

data class DevEnvVscData(
    @param:NlsSafe val name: String,
    @param:NlsSafe val branch: String
)
