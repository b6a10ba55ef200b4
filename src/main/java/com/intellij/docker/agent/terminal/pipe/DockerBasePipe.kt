package com.intellij.docker.agent.terminal.pipe

/**
 * A pipe between a process in a container and a terminal.
 */
interface DockerBasePipe {
  fun close()
  fun isClosed(): Boolean
}
