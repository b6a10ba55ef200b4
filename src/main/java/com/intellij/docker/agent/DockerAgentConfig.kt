package com.intellij.docker.agent

import com.github.dockerjava.transport.DockerHttpClient
import com.intellij.docker.agent.impl.SocketDockerHttpClient
import java.net.Socket

/**
 * Where the engine is: its API address (`unix:///var/run/docker.sock`, `tcp://host:2376`) and, for TLS,
 * the folder with the client certificates.
 */
open class DockerAgentConfig(val apiUrl: String, val certificatesPath: String? = null) {

  /** An HTTP client of its own for this connection, or null for docker-java's default one. */
  open fun customHttpClient(): DockerHttpClient? = null

  /**
   * A connection through a socket that [socketFactory] opens each time (e.g. `docker system dial-stdio`
   * over SSH).
   */
  class WithConnectionViaSocket(val socketFactory: () -> Socket) : DockerAgentConfig("tcp://localhost:2375") {
    /**
     * Requests go through sockets from socketFactory, a new one each time it is called.
     */
    override fun customHttpClient(): DockerHttpClient = SocketDockerHttpClient(socketFactory)
  }

  companion object {
    /**
     * Returns apiUrl exactly as given. The scheme is not fixed here, unlike in createEnvVars.
     */
    fun getDockerHost(config: DockerAgentConfig): String = config.apiUrl
  }
}

/** Connects an agent to this engine for the block only and disconnects it after. */
suspend fun <T> DockerAgentConfig.withAgent(block: suspend DockerAgent.() -> T): T =
  com.intellij.docker.utils.DockerUtils.onTemporaryAgentConnection(this, block)
