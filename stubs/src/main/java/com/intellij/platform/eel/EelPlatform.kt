/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel

enum class EelPlatform { Linux, Darwin, FreeBSD, Windows }

val EelPlatform.isLinux: Boolean get() = this == EelPlatform.Linux

val EelPlatform.isWindows: Boolean get() = this == EelPlatform.Windows
