package com.intellij.docker.agent.progress

import com.github.dockerjava.api.model.ResponseItem

/**
 * One message of the engine's pull, push or build stream: a layer's [status] (with [progress] while bytes move),
 * a line of build output ([stream]), or an [error].
 */
data class DockerResponseItem(
  val id: String? = null,
  val status: String? = null,
  val progress: String? = null,
  val stream: String? = null,
  val error: String? = null,
  val aux: AuxDetail? = null,
) {
  /** What a push or build reports at its end: the image's tag and digest. */
  data class AuxDetail(val tag: String? = null, val digest: String? = null)

  /**
   * errorDetail's message takes precedence over the plain error string. From aux, only tag and
   * digest are kept.
   */
  class Builder(private val item: ResponseItem) {
    fun build(): DockerResponseItem =
      DockerResponseItem(item.id, item.status, item.progress, item.stream, item.errorDetail?.message ?: item.error,
                         item.aux?.let { AuxDetail(it.tag, it.digest) })
  }

  companion object {
    fun fromAgentItem(item: ResponseItem): Builder = Builder(item)
  }
}
