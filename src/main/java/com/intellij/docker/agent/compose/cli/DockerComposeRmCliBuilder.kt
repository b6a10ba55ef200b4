/*
 * Builds a compose "rm" command line: the setters record force, stop and volume flags plus service
 * names, and build appends them after the shared prefix in a fixed order.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

class DockerComposeRmCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRmCliBuilder>() {
  private var services: List<String>? = null
  private var force: Boolean = false
  private var stop: Boolean = false
  private var volumes: Boolean = false

  override val thisBuilder: DockerComposeRmCliBuilder get() = this

  fun withServices(vararg services: String): DockerComposeRmCliBuilder {
    this.services = services.toList()
    return this
  }

  /**
   * Each flag setter defaults its argument to true, so a bare call turns the flag on and passing
   * false turns it off again.
   */
  fun withForce(force: Boolean = true): DockerComposeRmCliBuilder {
    this.force = force
    return this
  }

  fun withStop(stop: Boolean = true): DockerComposeRmCliBuilder {
    this.stop = stop
    return this
  }

  fun withVolumes(volumes: Boolean = true): DockerComposeRmCliBuilder {
    this.volumes = volumes
    return this
  }

  override suspend fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()

    commandLineBuilder.addParameter("rm")

    if (force) {
      commandLineBuilder.addParameter("--force")
    }

    if (stop) {
      commandLineBuilder.addParameter("--stop")
    }

    if (volumes) {
      // The volume flag uses its short form, unlike the long --force and --stop options.
      commandLineBuilder.addParameter("-v")
    }

    services?.forEach {
      commandLineBuilder.addParameter(it)
    }

    return commandLineBuilder
  }
}
