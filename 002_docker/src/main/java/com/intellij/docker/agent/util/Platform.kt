package com.intellij.docker.agent.util

/**
 * The operating system the agent runs on.
 */
object Platform {
  fun isWindows(): Boolean = System.getProperty("os.name").startsWith("Windows")

  fun isLinux(): Boolean = System.getProperty("os.name").startsWith("Linux")

  fun isUnix(): Boolean = !isWindows()
}
