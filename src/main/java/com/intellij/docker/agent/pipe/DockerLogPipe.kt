package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.LogContainerCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.util.lastMessageTimestamp
import java.time.ZonedDateTime
import java.util.concurrent.atomic.AtomicReference

/**
 * The container's log followed to the terminal: the last [tail] lines, only those since the last message an
 * earlier pipe of this container showed when [lastMessageTimestamp] holds its time. When the log ends, the
 * time of its last message goes into [lastMessageTimestamp].
 */
class DockerLogPipe(
  private val lastMessageTimestamp: AtomicReference<ZonedDateTime?>,
  context: DockerAgentContext,
  private val containerId: String,
  private val withTimestamps: Boolean,
  private val tail: Int,
) : DockerAsyncCmdAbstractPipe<LogContainerCmd>(context) {

  /**
   * Sub-second precision is cut by toEpochSecond: 10:00:05.900 becomes since 10:00:05. The tail
   * limit applies as well.
   */
  override fun cmd(): LogContainerCmd {
    val cmd = context.client.logContainerCmd(containerId)
      .withStdOut(true).withStdErr(true).withFollowStream(true).withTimestamps(withTimestamps).withTail(tail)
    lastMessageTimestamp.get()?.let { cmd.withSince(it.toEpochSecond().toInt()) }
    return cmd
  }

  override fun callback(): AgentResultCallbackTemplate.Adapter<Frame> = object : MyDockerResultCallback() {
    override fun beforeClose() {
      // Reads the last message time before the base close prints the disconnect notice. A null
      // result keeps the earlier value.
      context.client.lastMessageTimestamp(containerId)?.let(lastMessageTimestamp::set)
      super.beforeClose()
    }
  }

  /**
   * Builds and starts in one call, as in DockerLogPipe(...)().
   */
  operator fun invoke(): DockerLogPipe = apply { start() }
}
