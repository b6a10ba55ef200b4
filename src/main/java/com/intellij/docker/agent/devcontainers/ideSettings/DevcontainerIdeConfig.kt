package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.annotation.JsonInclude
import kotlinx.serialization.Serializable

/**
 * The "customizations" of a devcontainer.json; only the "jetbrains" entry is read, the other tools'
 * entries are skipped.
 */
@Serializable
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerIdeConfig(val jetbrains: DevcontainerIntellijIdeConfig? = null)

/** Backend names of devcontainer.json that differ from the platform prefix they stand for. */
val backendNameToPrefixMap: Map<String, String> = mapOf("IntelliJ" to "idea")
