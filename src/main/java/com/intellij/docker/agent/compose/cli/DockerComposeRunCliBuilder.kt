/*
 * Assembles the argument list for a compose "run" invocation. The with* setters record options on
 * the builder and return it for chaining, and build() turns them into parameters after the shared
 * prefix from buildCommandLineBeginning. The order in build() matters: first the flags and option
 * pairs, then subcommandOptions, then the service name, then the command words. Compose treats
 * everything after the service as the container's command.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions

class DockerComposeRunCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRunCliBuilder>() {
  override val thisBuilder: DockerComposeRunCliBuilder get() = this

  /**
   * withService must be called before build(), because reading an unset lateinit property throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var service: String
  private var noDeps = false
  private var detached = false
  private var remove = false
  private var containerName: String? = null
  private var publishPorts: List<DockerComposePort>? = null
  private var entrypoint: String? = null
  private var cmd: List<String>? = null
  private var ptyOptions: DockerComposeLocalPtyOptions? = null

  @JvmOverloads
  fun withDetached(detached: Boolean = true): DockerComposeRunCliBuilder {
    this.detached = detached
    return this
  }

  fun withContainerName(containerName: String?): DockerComposeRunCliBuilder {
    this.containerName = containerName
    return this
  }

  fun withEntrypoint(entrypoint: String?): DockerComposeRunCliBuilder {
    this.entrypoint = entrypoint
    return this
  }

  fun withService(service: String): DockerComposeRunCliBuilder {
    this.service = service
    return this
  }

  fun withPublishPorts(publishPorts: List<DockerComposePort>?): DockerComposeRunCliBuilder {
    this.publishPorts = publishPorts
    return this
  }

  @JvmOverloads
  fun withRemove(remove: Boolean = true): DockerComposeRunCliBuilder {
    this.remove = remove
    return this
  }

  @JvmOverloads
  fun withNoDeps(noDeps: Boolean = true): DockerComposeRunCliBuilder {
    this.noDeps = noDeps
    return this
  }

  fun withPtyOptions(ptyOptions: DockerComposeLocalPtyOptions?): DockerComposeRunCliBuilder {
    this.ptyOptions = ptyOptions
    return this
  }

  fun withCmd(cmd: Array<String>?): DockerComposeRunCliBuilder {
    // toList copies the array, so later changes to the caller's array do not reach the command;
    // passing null drops the command entirely.
    this.cmd = cmd?.toList()
    return this
  }

  override suspend fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning(ptyOptions = ptyOptions)

    commandLineBuilder.addParameter("run")

    if (detached) {
      commandLineBuilder.addParameter("-d")
    }

    if (remove) {
      commandLineBuilder.addParameter("--rm")
    }

    if (noDeps) {
      commandLineBuilder.addParameter("--no-deps")
    }

    containerName?.also {
      commandLineBuilder.addParameters(listOf("--name", it))
    }

    entrypoint?.also {
      commandLineBuilder.addParameters(listOf("--entrypoint", it))
    }

    // Each port gets its own "-p" pair, so two ports give "-p", first, "-p", second; an empty list
    // adds nothing.
    publishPorts?.forEach { port ->
      commandLineBuilder.addParameters(listOf("-p", port.stringValue))
    }

    // Options from the base class go after this builder's own flags but before the service, so
    // compose still parses them as "run" options.
    subcommandOptions?.also { options ->
      commandLineBuilder.addParameters(options)
    }

    commandLineBuilder.addParameter(service)

    // These words come last so that compose passes them to the container instead of parsing them
    // itself.
    cmd?.also { commands ->
      commandLineBuilder.addParameters(commands)
    }

    return commandLineBuilder
  }
}
