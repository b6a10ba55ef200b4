package com.intellij.docker.agent.settings

/**
 * A path in the container, bound to a host path, or an anonymous volume when there is no host path.
 */
interface DockerVolumeBinding {
  val hostPath: String?
  val containerPath: String?
  val isReadOnly: Boolean
}

/**
 * containerPath comes before hostPath in the constructor, unlike in the interface.
 */
data class DockerVolumeBindingImpl(
  override var containerPath: String? = null,
  override var hostPath: String? = null,
  override var isReadOnly: Boolean = false,
) : DockerVolumeBinding {
  constructor(other: DockerVolumeBindingImpl) : this(other.containerPath, other.hostPath, other.isReadOnly)

  /** As `docker run -v` takes it: `hostPath:containerPath[:ro]`, or the container path alone for an anonymous volume. */
  fun toCommandLineString(): String =
    if (hostPath.isNullOrEmpty()) containerPath.orEmpty() else "$hostPath:$containerPath" + if (isReadOnly) ":ro" else ""
}
