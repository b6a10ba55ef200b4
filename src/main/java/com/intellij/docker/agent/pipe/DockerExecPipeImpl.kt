package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.ExecStartCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate

/**
 * The terminal of a created exec: starts it with the terminal's input as its stdin.
 */
class DockerExecPipeImpl(private val execId: String, context: DockerAgentContext, private val tty: Boolean)
  : DockerAsyncCmdAbstractPipe<ExecStartCmd>(context) {

  /**
   * withDetach(false) keeps the exec's output streaming to this pipe. Without a tty, stdout and
   * stderr arrive as separate frames, and both are forwarded.
   */
  override fun cmd(): ExecStartCmd = context.client.execStartCmd(execId).withDetach(false).withTty(tty).withStdIn(stdin)

  override fun callback(): AgentResultCallbackTemplate.Adapter<Frame> = MyDockerResultCallback()
}
