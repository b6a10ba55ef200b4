/*
 * Builds a compose "stop" command line from the shared prefix, the word "stop", an optional
 * timeout and the chosen services. The timeout is emitted only when it differs from the base class
 * default.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

class DockerComposeStopCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeStopCliBuilder>() {
  override val thisBuilder: DockerComposeStopCliBuilder get() = this

  private var services: List<String>? = null
  private var timeout: Int = AbstractDockerComposeCmdCliBuilder.DEFAULT_TIMEOUT_SECONDS

  fun withServices(vararg services: String): DockerComposeStopCliBuilder {
    this.services = services.toList()
    return this
  }

  fun withTimeout(timeout: Int): DockerComposeStopCliBuilder {
    this.timeout = timeout
    return this
  }

  override suspend fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()

    commandLineBuilder.addParameter("stop")

    // Setting the timeout to exactly DEFAULT_TIMEOUT_SECONDS emits nothing and leaves compose's
    // own default in force. Any other value, such as 5, adds "--timeout", "5". Negative values are
    // passed through unchecked.
    if (timeout != AbstractDockerComposeCmdCliBuilder.DEFAULT_TIMEOUT_SECONDS) {
      commandLineBuilder.addParameter("--timeout")
      commandLineBuilder.addParameter(timeout.toString())
    }

    // Unset services add no names; a second withServices call replaces the list.
    services?.forEach {
      commandLineBuilder.addParameter(it)
    }

    return commandLineBuilder
  }
}
