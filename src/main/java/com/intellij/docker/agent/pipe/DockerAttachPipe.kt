package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.AttachContainerCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate

/**
 * The terminal attached to the container's main process: its output, and the terminal's input as its stdin.
 */
class DockerAttachPipe(private val containerId: String, context: DockerAgentContext)
  : DockerAsyncCmdAbstractPipe<AttachContainerCmd>(context) {

  /**
   * The pipe's stdin becomes the main process's input; stdout and stderr are followed for as long
   * as the container streams.
   */
  override fun cmd(): AttachContainerCmd = context.client.attachContainerCmd(containerId)
    .withStdIn(stdin).withStdOut(true).withStdErr(true).withFollowStream(true)

  /**
   * The default callback: frames go to the terminal, and closing prints the disconnect notice.
   */
  override fun callback(): AgentResultCallbackTemplate.Adapter<Frame> = MyDockerResultCallback()
}
