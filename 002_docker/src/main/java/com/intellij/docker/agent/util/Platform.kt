package com.intellij.docker.agent.util

/**
 * The operating system this code runs on.
 */
object Platform {
  private val osName = System.getProperty("os.name").lowercase()

  fun isWindows(): Boolean = osName.startsWith("windows")

  fun isLinux(): Boolean = osName.startsWith("linux")

  fun isUnix(): Boolean = !isWindows()
}
