package com.intellij.docker.agent.settings

/**
 * A `docker run --publish` value: `[[hostIp:][hostPorts]:]containerPorts[/protocol]`, where the
 * ports are a number or a range `from-to` and an IPv6 host address is written in brackets.
 */
class DockerPortSpec private constructor(
  val rawText: String,
  val hostIp: String?,
  val hostPorts: IntRange?,
  val containerPorts: IntRange,
  val protocol: String,
) {
  /**
   * True when the host gives no ports, or as many as the container (one by one), or when the
   * container has one port (the host range is then a choice of ports).
   */
  fun isRangesMatched(): Boolean =
    hostPorts == null || containerPorts.count() == 1 || hostPorts.count() == containerPorts.count()

  companion object {
    /** Throws [IllegalArgumentException] when the text is not a port spec. */
    @JvmStatic
    fun fromRawString(text: String): DockerPortSpec {
      // Without a '/', the protocol is "tcp". The set check is case-sensitive.
      val protocol = text.substringAfterLast('/', "tcp")
      require(protocol in setOf("tcp", "udp", "sctp")) { "Invalid protocol in port spec: $text" }
      val ports = text.substringBeforeLast('/')
      // A bracketed IPv6 host must be followed by "]:", e.g. "[::1]:8080:80" gives ip "::1" and
      // rest "8080:80".
      val (ip, rest) = if (ports.startsWith("[")) {
        require(ports.contains("]:")) { "Invalid port spec: $text" }
        ports.substring(1, ports.indexOf("]:")) to ports.substringAfter("]:")
      }
      else null to ports
      val parts = rest.split(':')
      // After a bracketed IP, exactly host and container ports must follow. An empty unbracketed
      // IP counts as none, e.g. "::80" has neither IP nor host ports.
      val (hostIp, host, container) = when {
        ip != null && parts.size == 2 -> Triple(ip, parts[0], parts[1])
        ip == null && parts.size == 1 -> Triple(null, "", parts[0])
        ip == null && parts.size == 2 -> Triple(null, parts[0], parts[1])
        ip == null && parts.size == 3 -> Triple(parts[0].ifEmpty { null }, parts[1], parts[2])
        else -> throw IllegalArgumentException("Invalid port spec: $text")
      }
      return DockerPortSpec(text, hostIp, host.ifEmpty { null }?.let(::range), range(container), protocol)
    }

    private fun range(text: String): IntRange {
      // e.g. "8000-8010" gives 8000..8010, and "80" gives the one-port range 80..80.
      val parts = text.split('-').map { it.toIntOrNull() ?: throw IllegalArgumentException("Invalid port: $text") }
      // More than one '-', a port outside 1..65535, or a start above the end is rejected.
      require(parts.size <= 2 && parts.all { it in 1..65535 } && parts.first() <= parts.last()) { "Invalid port range: $text" }
      return parts.first()..parts.last()
    }
  }
}
