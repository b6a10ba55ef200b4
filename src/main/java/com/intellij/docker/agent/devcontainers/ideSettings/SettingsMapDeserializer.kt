package com.intellij.docker.agent.devcontainers.ideSettings

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Reads `"settings": {"key": value, …}`: a string, number or boolean value is kept as its text, an
 * array or object as its JSON.
 */
class SettingsMapDeserializer : JsonDeserializer<Map<String, SettingValueHolder>>() {
  /**
   * For example, [1,2] becomes the text "[1,2]", "abc" becomes abc without quotes, and a JSON null
   * becomes "null".
   */
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Map<String, SettingValueHolder> =
    p.readValueAsTree<JsonNode>().properties().associate { (key, value) ->
      key to SettingValueHolder(if (value.isContainerNode) value.toString() else value.asText())
    }
}
