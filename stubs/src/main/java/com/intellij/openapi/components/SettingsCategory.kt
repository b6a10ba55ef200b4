// Stand-in for the IDE's settings categories (com.intellij.openapi.components.SettingsCategory).
package com.intellij.openapi.components

enum class SettingsCategory { TOOLS, SYSTEM, UI, OTHER }
