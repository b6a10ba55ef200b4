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

class DockerPortBindingImpl : DockerPortBinding {
  override var hostIp: String? = null
  override var hostPort: Int? = null
  override var containerPort: Int = 0
  override var protocol: String = "tcp"
}
