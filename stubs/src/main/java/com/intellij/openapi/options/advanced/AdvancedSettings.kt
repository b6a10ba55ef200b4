// Stand-in for the IDE's advanced settings (com.intellij.openapi.options.advanced.AdvancedSettings): the
// ids and defaults are registered by each part's META-INF/advanced-settings.properties (id=default); values
// set while the program runs are kept in memory. An id nobody registered is an error, as in the IDE.
package com.intellij.openapi.options.advanced

import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

object AdvancedSettings {
  private val defaults: Map<String, String> by lazy {
    val properties = Properties()
    AdvancedSettings::class.java.classLoader.getResources("META-INF/advanced-settings.properties").asSequence()
      .forEach { url -> url.openStream().use { properties.load(it) } }
    properties.stringPropertyNames().associateWith { properties.getProperty(it) }
  }
  private val values = ConcurrentHashMap<String, String>()

  private fun get(id: String): String =
    values[id] ?: defaults[id] ?: throw IllegalArgumentException("Cannot find advanced setting $id")

  @JvmStatic
  fun getBoolean(id: String): Boolean = get(id).toBooleanStrict()

  @JvmStatic
  fun setBoolean(id: String, value: Boolean) {
    get(id)
    values[id] = value.toString()
  }
}
