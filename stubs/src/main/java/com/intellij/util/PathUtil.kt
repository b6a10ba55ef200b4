// Stand-in for the IDE's PathUtil (com.intellij.util.PathUtil): only the members this project calls.
package com.intellij.util

object PathUtil {
  /** The last name of a path with '/' or '\' separators ("/usr/bin/docker" gives "docker"). */
  @JvmStatic
  fun getFileName(path: String): String {
    val trimmed = path.trimEnd('/', '\\')
    return trimmed.substring(trimmed.lastIndexOfAny(charArrayOf('/', '\\')) + 1)
  }

  /** The jar (or class folder) a class was loaded from. */
  @JvmStatic
  fun getJarPathForClass(aClass: Class<*>): String =
    java.nio.file.Path.of(aClass.protectionDomain.codeSource.location.toURI()).toString()
}
