// Stand-in for the IDE's environment access API OS family (com.intellij.platform.eel.EelOsFamily): only the members this project calls.
package com.intellij.platform.eel

enum class EelOsFamily { Posix, Windows }

val EelOsFamily.isWindows: Boolean get() = this == EelOsFamily.Windows

val EelOsFamily.isPosix: Boolean get() = this == EelOsFamily.Posix
