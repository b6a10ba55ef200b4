package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.serialization.Serializable

/**
 * Describes the desired backend, plugins, and IDE settings.
 *
 * @property backend the IDE backend name
 * @property plugins a list of plugin IDs
 * @property settings IDE settings as a map from setting keys to their values
 */
@Serializable
data class DevcontainerIntellijIdeConfig(
  val backend: String = "IntelliJ",
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  val plugins: List<String> = emptyList(),
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @get:JsonDeserialize(using = SettingsMapDeserializer::class)
  @Serializable
  val settings: Map<String, SettingValueHolder> = emptyMap(),
) {

  /**
   * Maps a backend name to its platform prefix; a name without an entry in backendNameToPrefixMap
   * is returned unchanged.
   */
  fun platformPrefix(): String = backendNameToPrefixMap[backend] ?: backend

  companion object {
    fun prefixToBackendName(prefix: String): String {
      // Reverse lookup by value, taking the first matching entry; an unknown prefix is returned as
      // is, so an unmapped value round-trips through platformPrefix.
      return backendNameToPrefixMap.entries.find { it.value == prefix }?.key ?: prefix
    }
  }
}
