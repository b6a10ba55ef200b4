// Stand-in for the IDE platform's settings store: saving the application's settings.
package com.intellij.configurationStore

import com.intellij.openapi.application.Application

suspend fun Application.saveSettings(forceSavingAllSettings: Boolean = false): Boolean {
  // Ignores forceSavingAllSettings, which the platform honors.
  saveSettings()
  return true
}
