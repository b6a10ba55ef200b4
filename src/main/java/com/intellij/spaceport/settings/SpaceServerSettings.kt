package com.intellij.spaceport.settings

/**
 * The server last signed in to; [enabled] while signed in.
 */
data class SpaceServerSettings(val server: String = "", val enabled: Boolean = false)
