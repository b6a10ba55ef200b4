// Stand-in for the IDE's application properties (com.intellij.ide.util.PropertiesComponent): values by key, in memory.
package com.intellij.ide.util

import java.util.concurrent.ConcurrentHashMap

/**
 * Values are lost on restart; the IDE's persist across starts.
 */
class PropertiesComponent private constructor() {
  private val values = ConcurrentHashMap<String, String>()

  fun getBoolean(name: String): Boolean = values[name].toBoolean()

  fun setValue(name: String, value: Boolean) {
    values[name] = value.toString()
  }

  fun getValue(name: String): String? = values[name]

  fun setValue(name: String, value: String?) {
    if (value == null) values.remove(name) else values[name] = value
  }

  companion object {
    private val instance = PropertiesComponent()

    @JvmStatic
    fun getInstance(): PropertiesComponent = instance
  }
}
