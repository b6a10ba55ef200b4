/*
 * Builds a compose "exec" command line. Setters record the target service, command, working
 * directory, detach flag, pty options and extra environment. build() emits the common prefix with
 * the pty options, then "exec", the exec options, the service name and finally the command.
 * service and cmd are lateinit, so withService and withCmd must both be called before build, or
 * reading them throws.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions

class DockerComposeExecCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeExecCliBuilder>() {
  private lateinit var service: String
  private var workingDir: String? = null
  private var detached: Boolean = false
  private lateinit var cmd: List<String>
  private var ptyOptions: DockerComposeLocalPtyOptions? = null
  protected var runtimeEnvironment: Map<String, String>? = null
    private set

  override val thisBuilder: DockerComposeExecCliBuilder get() = this

  override suspend fun build(): CommandLineData {
    val builder: CommandLineData = this.buildCommandLineBeginning(ptyOptions = ptyOptions)
    builder.addParameter("exec")

    if (detached) {
      builder.addParameter("-d")
    }

    if (workingDir != null) {
      builder.addParameter("-w")
      builder.addParameter(workingDir!!)
    }

    // Add subcommand options
    val opts: List<String>? = subcommandOptions
    // Subcommand options come after -d and -w but before the environment pairs and the service
    // name.
    opts?.let { builder.addParameters(it) }

    // Add runtime environment variables
    this.runtimeEnvironment?.forEach {
      // Each entry becomes its own "-e" argument plus a "KEY=VALUE" argument, e.g. {"A" to "1"}
      // adds -e A=1.
      builder.addParameters(listOf("-e", "${it.key}=${it.value}"))
    }

    // The service name must follow all options, since everything after it is treated as the
    // command to run in the container.
    builder.addParameter(service)
    builder.addParameters(cmd)

    return builder
  }

  @JvmOverloads
  fun withDetached(detached: Boolean = true): DockerComposeExecCliBuilder {
    this.detached = detached
    return this
  }

  fun withService(service: String): DockerComposeExecCliBuilder {
    this.service = service
    return this
  }

  fun withWorkingDir(workingDir: String?): DockerComposeExecCliBuilder {
    this.workingDir = workingDir
    return this
  }

  fun withPtyOptions(ptyOptions: DockerComposeLocalPtyOptions?): DockerComposeExecCliBuilder {
    this.ptyOptions = ptyOptions
    return this
  }

  fun withCmd(cmd: Array<String>): DockerComposeExecCliBuilder {
    this.cmd = cmd.toList()
    return this
  }

  fun withRuntimeEnvironment(envs: Map<String, String>?): DockerComposeExecCliBuilder {
    // toMap copies the map, so later changes to the caller's map do not affect the built command.
    runtimeEnvironment = envs?.toMap()
    return thisBuilder
  }
}
