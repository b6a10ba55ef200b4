package com.intellij.docker.agent.util

object DockerUtil {
  /** The first 12 characters of an id, after its `sha256:` prefix if it has one, which stays. */
  fun shortedId(id: String): String {
    val prefix = if (id.startsWith("sha256:")) "sha256:" else ""
    // An id shorter than 12 characters after the prefix is returned whole.
    return prefix + id.removePrefix(prefix).take(12)
  }
}
