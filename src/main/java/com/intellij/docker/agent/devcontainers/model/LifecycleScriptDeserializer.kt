package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript

/**
 * Reads a lifecycle script in its three devcontainer.json forms: a string is one command run by a
 * shell, an array is one command run without a shell, and an object holds named commands of either
 * form. The written form of [LifecycleScript] (`{"commands": [{…}, …]}`) is read back as well, so a
 * model survives a write and a read.
 */
class LifecycleScriptDeserializer : JsonDeserializer<LifecycleScript>() {
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): LifecycleScript {
    val node = p.readValueAsTree<JsonNode>()
    val written = node.get("commands")
    // This counts as the written form only for an object whose sole key is "commands" holding an
    // array of objects. `{"commands": ["a", "b"]}` is read instead as one command named
    // "commands".
    if (node.isObject && node.size() == 1 && written != null && written.isArray && written.all { it.isObject }) {
      return LifecycleScript(written.map {
        // A missing "name" gives a command with a null name.
        LifecycleScript.Command(it.get("name")?.textValue(), it.get("useShell").booleanValue(), it.get("command").map(JsonNode::asText))
      })
    }
    if (node.isObject) {
      return LifecycleScript(node.properties().map { (name, value) -> command(name, value) })
    }
    return LifecycleScript(listOf(command(null, node)))
  }

  /**
   * An array keeps each element's text, in order. Any other value, a number too, becomes one shell
   * command made of its text.
   */
  private fun command(name: String?, node: JsonNode): LifecycleScript.Command =
    if (node.isArray) LifecycleScript.Command(name, useShell = false, command = node.map(JsonNode::asText))
    else LifecycleScript.Command(name, useShell = true, command = listOf(node.asText()))
}
