package com.intellij.clouds.docker.devcontainers.cli.logging

import kotlinx.serialization.Serializable

/** A log line of the devcontainers CLI process, forwarded to the IDE's logger. */
@Serializable
data class LogRecord(val level: Level, val message: String, val stackTrace: String? = null) {
  /**
   * Levels are encoded by name; stackTrace may be absent and then reads as null.
   */
  enum class Level { ERROR, WARN, INFO, DEBUG, TRACE }
}
