package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonValue

/**
 * A published port of a compose service.
 */
data class DockerComposePort(val hostIp: String?, val hostPort: Int?, val containerPort: Int, val protocol: Protocol) {
  enum class Protocol(val stringValue: String) { TCP("tcp"), UDP("udp") }

  /**
   * The short syntax of compose and `docker run -p`: `[[hostIp:][hostPort]:]containerPort[/udp]`,
   * for example `127.0.0.1:8080:80`, `8080:80`, `127.0.0.1::80` or `53/udp`.
   */
  @get:JsonValue
  val stringValue: String
    get() {
      val host = when {
        hostIp != null -> "$hostIp:${hostPort ?: ""}:"
        hostPort != null -> "$hostPort:"
        else -> ""
      }
      // TCP is the default, so only UDP gets a suffix, e.g. 53/udp.
      val suffix = if (protocol == Protocol.TCP) "" else "/${protocol.stringValue}"
      return "$host$containerPort$suffix"
    }
}
