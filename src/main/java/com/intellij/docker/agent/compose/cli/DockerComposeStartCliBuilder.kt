/*
 * Builds a compose "start" command line from the shared prefix, the word "start" and any service
 * names set through withServices.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

class DockerComposeStartCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeStartCliBuilder>() {
  override val thisBuilder: DockerComposeStartCliBuilder get() = this

  private var services: List<String>? = null

  /**
   * A second call replaces the earlier names; calling it with no arguments sets an empty list.
   */
  fun withServices(vararg services: String): DockerComposeStartCliBuilder {
    this.services = services.toList()
    return this
  }

  override suspend fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()

    commandLineBuilder.addParameter("start")

    // Names are emitted in the order they were passed.
    services?.forEach {
      commandLineBuilder.addParameter(it)
    }

    return commandLineBuilder
  }
}
