package com.intellij.docker.agent.util

/**
 * The operating system the agent runs on.
 */
object Platform {
  /**
   * Read from the os.name system property on each call.
   */
  fun isWindows(): Boolean = System.getProperty("os.name").startsWith("Windows")

  fun isLinux(): Boolean = System.getProperty("os.name").startsWith("Linux")

  /**
   * Anything not Windows counts as Unix, macOS included.
   */
  fun isUnix(): Boolean = !isWindows()

  /** The host's processor, or null when it is neither of [Arch]. */
  fun getArch(): Arch? = when (System.getProperty("os.arch").lowercase()) {
    "amd64", "x86_64" -> Arch.X86_64
    "aarch64", "arm64" -> Arch.ARM64
    else -> null
  }

  /** A processor, shown as the engine's platform of it. */
  enum class Arch(private val platform: String) {
    /**
     * Both give a linux platform string regardless of the host OS, e.g. X86_64 prints
     * "linux/amd64".
     */
    X86_64("linux/amd64"), ARM64("linux/arm64");

    override fun toString(): String = platform
  }
}
