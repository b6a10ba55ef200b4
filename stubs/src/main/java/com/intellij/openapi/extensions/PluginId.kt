// Stand-in for the IDE's plug-in id (com.intellij.openapi.extensions.PluginId).
package com.intellij.openapi.extensions

data class PluginId(val idString: String) {
  override fun toString(): String = idString

  companion object {
    @JvmStatic fun getId(idString: String): PluginId = PluginId(idString)
  }
}
