/*
 * Builds a compose "restart" command line from a timeout and an optional service list, appending
 * both after the shared prefix when build runs.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

class DockerComposeRestartCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRestartCliBuilder>() {
  /**
   * Starts at DEFAULT_TIMEOUT_SECONDS, so build adds no timeout option unless withTimeout sets
   * another value.
   */
  private var timeout: Int = DEFAULT_TIMEOUT_SECONDS
  private var services: List<String>? = null

  override val thisBuilder: DockerComposeRestartCliBuilder get() = this

  fun withServices(vararg services: String): DockerComposeRestartCliBuilder {
    this.services = services.toList()
    return this
  }

  fun withTimeout(timeout: Int): DockerComposeRestartCliBuilder {
    this.timeout = timeout
    return this
  }

  override suspend fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()

    commandLineBuilder.addParameter("restart")

    // The timeout is passed only when it differs from the default one
    if (timeout != DEFAULT_TIMEOUT_SECONDS) {
      commandLineBuilder.addParameter("--timeout")
      // For example, withTimeout(30) adds --timeout and 30 as two separate arguments if 30 differs
      // from the default.
      commandLineBuilder.addParameter(timeout.toString())
    }

    services?.forEach {
      commandLineBuilder.addParameter(it)
    }

    return commandLineBuilder
  }
}
