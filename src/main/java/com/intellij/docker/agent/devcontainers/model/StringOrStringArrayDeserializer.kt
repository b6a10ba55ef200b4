package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Reads `"a"` as `["a"]` and `["a", "b"]` as is; numbers are taken as their text (`3000` is `"3000"`).
 */
class StringOrStringArrayDeserializer : JsonDeserializer<List<String>>() {
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): List<String> {
    val node = p.readValueAsTree<JsonNode>()
    // Elements keep their order; any value that is not an array becomes a list of exactly one.
    return if (node.isArray) node.map { it.asText() } else listOf(node.asText())
  }
}
