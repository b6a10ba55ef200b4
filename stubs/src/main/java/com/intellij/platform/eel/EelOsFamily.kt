/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel

enum class EelOsFamily { Posix, Windows }

val EelOsFamily.isPosix: Boolean get() = this == EelOsFamily.Posix
