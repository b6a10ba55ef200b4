package com.intellij.docker.agent.settings

/**
 * A container port published on the host; no host port means the engine picks one.
 */
interface DockerPortBinding {
  val hostIp: String?
  val hostPort: Int?
  val containerPort: Int
  val protocol: String
}

data class DockerPortBindingImpl(
  override var hostIp: String? = null,
  override var hostPort: Int? = null,
  override var containerPort: Int = 0,
  override var protocol: String = "tcp",
) : DockerPortBinding {
  constructor(other: DockerPortBindingImpl) : this(other.hostIp, other.hostPort, other.containerPort, other.protocol)

  /** As `docker run -p` takes it: `[hostIp:][hostPort:]containerPort[/protocol]`, e.g. `127.0.0.1:8080:80/udp`. */
  fun toCommandLineString(): String {
    // tcp is left out because it is what `docker run -p` assumes; an empty protocol is treated the
    // same way.
    val container = if (protocol.isEmpty() || protocol == "tcp") "$containerPort" else "$containerPort/$protocol"
    return when {
      !hostIp.isNullOrEmpty() -> "$hostIp:${hostPort ?: ""}:$container"
      hostPort != null -> "$hostPort:$container"
      else -> container
    }
  }

  companion object {
    /**
     * Reads `[hostIp:][hostPort:]containerPort[/protocol]`; a lone port is published on the same
     * host port, as `appPort` of devcontainer.json means it.
     */
    fun fromString(spec: String): DockerPortBindingImpl {
      val parts = spec.substringBefore('/').split(':')
      require(parts.size in 1..3) { "Invalid port binding: $spec" }
      return DockerPortBindingImpl().also {
        // A container port that is not a number throws NumberFormatException.
        it.containerPort = parts.last().trim().toInt()
        // e.g. "8080" gives 8080 -> 8080, "9000:80" gives 9000 -> 80, and ":80" gives no host
        // port.
        it.hostPort = if (parts.size == 1) it.containerPort else parts[parts.size - 2].trim().ifEmpty { null }?.toInt()
        it.hostIp = if (parts.size == 3) parts[0].trim() else null
        // Everything after the first '/' becomes the protocol as written.
        if (spec.contains('/')) it.protocol = spec.substringAfter('/')
      }
    }
  }
}
