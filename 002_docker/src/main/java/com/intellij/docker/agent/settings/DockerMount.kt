package com.intellij.docker.agent.settings

/**
 * A `--mount` of a volume, a bind or a tmpfs; [external] tells that the volume is not made for this
 * container.
 */
data class DockerMount(
  val source: String?,
  val target: String,
  val type: String,
  val readonly: Boolean = false,
  val bindPropagation: String? = null,
  val external: Boolean = false,
)
