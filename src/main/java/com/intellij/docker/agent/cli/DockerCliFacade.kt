package com.intellij.docker.agent.cli

/**
 * The docker CLI of the engine the agent is connected to.
 */
interface DockerCliFacade {
  /**
   * LocalDockerCliFacade builds a new CLI object on every call.
   */
  fun docker(): DockerCli

  /** Another program of the machine that the docker CLI runs on. */
  fun general(exePath: String): Cli

  /** The environment variables of that machine. */
  suspend fun fetchHostEnvs(): Map<String, String>
}
