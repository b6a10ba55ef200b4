package com.intellij.docker.agent.impl

/**
 * An engine platform `os[/architecture[/variant]]`, in the engine's spelling: lower case, with
 * `x86_64` as `amd64` and `aarch64` as `arm64`.
 */
internal data class Platform(val os: String, val architecture: String?, val variant: String?) {
  /**
   * Null parts are dropped: "linux/arm64/v8" round-trips, and an os alone prints as "linux".
   */
  override fun toString(): String = listOfNotNull(os, architecture, variant).joinToString("/")

  companion object {
    fun parse(platform: String): Platform {
      // The text is lower-cased before matching, so "Linux/X86_64" parses as linux/amd64.
      val parts = platform.lowercase().split("/")
      val architecture = when (val arch = parts.getOrNull(1)) {
        "x86_64", "x86-64" -> "amd64"
        "aarch64" -> "arm64"
        else -> arch
      }
      return Platform(parts[0], architecture, parts.getOrNull(2))
    }
  }
}
