/*
 * Assembles a compose "pull" command line: fluent setters record options on the builder, and the
 * suspending build appends them after the shared prefix from buildCommandLineBeginning. The
 * subcommand comes first, then each enabled flag in a fixed order, then any service names.
 * Settings must therefore be made before build is called.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

class DockerComposePullCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposePullCliBuilder>() {
  /**
   * Null means no services were chosen, so build appends no names; calling withServices with no
   * arguments stores an empty list, which has the same effect.
   */
  private var services: List<String>? = null
  private var ignorePullFailures: Boolean = false
  private var noParallel: Boolean = false
  private var quiet: Boolean = false
  private var includeDeps: Boolean = false

  override val thisBuilder: DockerComposePullCliBuilder get() = this

  fun withServices(vararg services: String): DockerComposePullCliBuilder {
    this.services = services.toList()
    return this
  }

  fun withIgnorePullFailures(ignorePullFailures: Boolean = true): DockerComposePullCliBuilder {
    this.ignorePullFailures = ignorePullFailures
    return this
  }

  fun withNoParallel(noParallel: Boolean = true): DockerComposePullCliBuilder {
    this.noParallel = noParallel
    return this
  }

  fun withQuiet(quiet: Boolean = true): DockerComposePullCliBuilder {
    this.quiet = quiet
    return this
  }

  fun withIncludeDeps(includeDeps: Boolean = true): DockerComposePullCliBuilder {
    this.includeDeps = includeDeps
    return this
  }

  override suspend fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()

    commandLineBuilder.addParameter("pull")

    if (ignorePullFailures) {
      commandLineBuilder.addParameter("--ignore-pull-failures")
    }

    if (noParallel) {
      commandLineBuilder.addParameter("--no-parallel")
    }

    if (quiet) {
      commandLineBuilder.addParameter("--quiet")
    }

    if (includeDeps) {
      commandLineBuilder.addParameter("--include-deps")
    }

    // Service names always follow the flags, e.g. withQuiet().withServices("db", "web") yields
    // pull --quiet db web.
    services?.forEach {
      commandLineBuilder.addParameter(it)
    }

    return commandLineBuilder
  }
}
