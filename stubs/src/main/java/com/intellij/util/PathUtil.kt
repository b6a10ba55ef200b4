// Stand-in for the IDE's PathUtil (com.intellij.util.PathUtil): only the members this project calls.
package com.intellij.util

object PathUtil {
  /** The last name of a path with '/' or '\' separators ("/usr/bin/docker" gives "docker"). */
  @JvmStatic
  fun getFileName(path: String): String {
    val trimmed = path.trimEnd('/', '\\')
    return trimmed.substring(trimmed.lastIndexOfAny(charArrayOf('/', '\\')) + 1)
  }
}
