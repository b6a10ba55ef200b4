// Stand-in for the IDE's model of its settings as JSON (com.intellij.ide.settings.json.JsonSettingsModel):
// the settings the host describes (key, type, enum variants), in memory.
package com.intellij.ide.settings.json

import java.util.concurrent.ConcurrentHashMap

class JsonSettingsModel private constructor() {
  val propertyMap: MutableMap<String, PropertyDescriptor> = ConcurrentHashMap()

  enum class PropertyType { Boolean, Integer, String, Enum }

  /** An enum value as written in JSON ([value]) and as the setting holds it ([mapTo]). */
  data class OptionVariant(val value: String, val mapTo: String? = null)

  data class PropertyDescriptor(val name: String, val type: PropertyType, val variants: List<OptionVariant> = emptyList())

  companion object {
    private val instance = JsonSettingsModel()

    @JvmStatic fun getInstance(): JsonSettingsModel = instance
  }
}
