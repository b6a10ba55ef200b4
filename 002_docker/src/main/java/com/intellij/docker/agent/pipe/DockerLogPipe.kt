package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.LogContainerCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import java.time.ZonedDateTime

/**
 * The container's log followed to the terminal: the last [tail] lines, or those since
 * [lastMessageTimestamp] when it is known.
 */
class DockerLogPipe(
  private val lastMessageTimestamp: ZonedDateTime?,
  context: DockerAgentContext,
  private val containerId: String,
  private val withTimestamps: Boolean,
  private val tail: Int,
) : DockerAsyncCmdAbstractPipe<LogContainerCmd>(context) {

  override fun cmd(): LogContainerCmd {
    val cmd = context.client.logContainerCmd(containerId)
      .withStdOut(true).withStdErr(true).withFollowStream(true).withTimestamps(withTimestamps).withTail(tail)
    lastMessageTimestamp?.let { cmd.withSince(it.toEpochSecond().toInt()) }
    return cmd
  }

  override fun callback(): AgentResultCallbackTemplate.Adapter<Frame> = MyDockerResultCallback()

  operator fun invoke(): DockerLogPipe = apply { start() }
}
