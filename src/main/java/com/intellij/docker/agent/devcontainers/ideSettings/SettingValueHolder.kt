package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.annotation.JsonValue
import kotlinx.serialization.Serializable

/**
 * The value of one IDE setting, as text. In devcontainer.json it is written as the bare value; in
 * the host config it is an object, `{"value": …}`.
 */
@Serializable
data class SettingValueHolder(@get:JsonValue val value: String)
