// Stand-in for the IDE's settings storage annotations (com.intellij.openapi.components.State and its enums).
package com.intellij.openapi.components

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage> = [], val category: SettingsCategory = SettingsCategory.OTHER)
