/*
 * An application-wide store collects setting values keyed by JsonSettingsModel property names and
 * renders them as strings. storeValue ignores unknown keys and treats null as removal,
 * getStringMap converts every stored value, and reset empties the store.
 */
package com.intellij.clouds.docker.gateway.ideSettings

import com.intellij.ide.settings.json.JsonSettingsModel
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
class DevcontainerSettingsCollector {

  companion object {
    fun getInstance(): DevcontainerSettingsCollector = ApplicationManager.getApplication().getService(DevcontainerSettingsCollector::class.java)
  }

  private val collectedSettings = mutableMapOf<String, Any>()

  fun storeValue(key: String, value: Any?) {
    if (value != null) {
      if (JsonSettingsModel.getInstance().propertyMap.containsKey(key)) {
        collectedSettings[key] = value
      }
    } else {
      collectedSettings.remove(key)
    }
  }

  fun reset() {
    collectedSettings.clear()
  }

  fun getStringMap(): Map<String, String> {
    return collectedSettings.mapValues { (key, value) -> rawValueToString(key, value) }
  }

  private fun rawValueToString(key: String, value: Any): String {
    JsonSettingsModel.getInstance().propertyMap[key]?.let { propertyDescriptor ->
      if (propertyDescriptor.type == JsonSettingsModel.PropertyType.Enum) {
        // An Enum value whose unquoted text equals a variant's mapTo becomes that variant's value
        // in quotes; for example, stored "dark" whose variant has value Darcula gives
        // "\"Darcula\"".
        val stringValue = value.toString().removeSurrounding("\"")
        val variantByMapping = propertyDescriptor.variants.firstOrNull { it.mapTo == stringValue }
        if (variantByMapping != null) {
          return "\"" + variantByMapping.value + "\""
        }
      }
    }
    // Non-enum values and enums without a matching variant fall back to plain toString.
    return value.toString()
  }
}
