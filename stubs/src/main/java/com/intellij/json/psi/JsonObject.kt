// Stand-in for the JSON plug-in's object PSI: its properties in order.
package com.intellij.json.psi

import com.intellij.lang.ASTNode

class JsonObject(node: ASTNode) : JsonValue(node) {
  val propertyList: List<JsonProperty> get() = children.filterIsInstance<JsonProperty>()

  fun findProperty(name: String): JsonProperty? = propertyList.firstOrNull { it.name == name }
}
