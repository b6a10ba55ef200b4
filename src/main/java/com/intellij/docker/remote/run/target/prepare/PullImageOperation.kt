/*
 * Pulls an image by tag, then finds it among the runtime's images so the shared prepare flow can
 * introspect it. The reference is normalized once at construction. The same string is used both to
 * start the pull and to look the image up afterwards.
 */
package com.intellij.docker.remote.run.target.prepare

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.progress.DockerResponseItem.AuxDetail
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.remoteServer.util.ServerRuntimeException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

internal class PullImageOperation(
  docker: RemoteDockerRuntime,
  tagToPull: String,
  ttySink: TtySink,
) : PrepareImageOperation(docker, ttySink) {

  /**
   * If the parsed reference has a custom tag, the fully qualified reference is used. Otherwise the
   * input string is kept unchanged.
   */
  private val imageTag = DockerRepoTag.fromString(tagToPull).let {
    if (it.hasCustomTag()) it.getFullyQualifiedReference(true) else tagToPull
  }

  override fun prepareChannel(): CompletableFuture<BlockingQueue<ByteArray>> {
    println(message("PullImageOperation.connected"))
    println(message("PullImageOperation.waiting.for.pull.operation"))
    return docker.asyncPullImage(imageTag)
  }

  @Throws(ServerRuntimeException::class)
  override fun onChannelFinished(auxDetails: List<AuxDetail>): DockerAgentImage? {
    println(message("PullImageOperation.pull.completed"))
    println("")
    // The aux details are ignored here. A lookup that returns null or throws
    // ServerRuntimeException is handled by perform.
    return docker.findImageByNameOrId(imageTag)
  }
}
