package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient
import com.intellij.docker.agent.cli.DockerCliFacade
import java.io.Closeable

/**
 * What the agent's objects need to reach the engine: the agent, its client and its CLI.
 */
interface DockerAgentContext {
  val agent: DockerAgent
  val client: DockerClient
  /**
   * Unlike client, this one can be closed, which ends its connection.
   */
  val clientExt: DockerClientExt
  val cliFacade: DockerCliFacade

  /** The docker-java client of one connection; closing it ends the connection. */
  interface DockerClientExt : Closeable {
    val dockerClient: DockerClient
  }
}
