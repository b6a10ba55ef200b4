package com.intellij.docker.agent.settings

/**
 * A path in the container, bound to a host path, or an anonymous volume when there is no host path.
 */
interface DockerVolumeBinding {
  val hostPath: String?
  val containerPath: String?
  val isReadOnly: Boolean
}

class DockerVolumeBindingImpl(override val containerPath: String?) : DockerVolumeBinding {
  override var hostPath: String? = null
  override var isReadOnly: Boolean = false
}
