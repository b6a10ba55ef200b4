package com.intellij.docker.compose.service.commands

import com.intellij.docker.agent.compose.beans.RestartPolicy
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler

/**
 * `docker compose run`: a one-off container of a service of the compose files, running a command, without a TTY (its
 * output comes as it is written).
 */
class ComposeServiceRunCmd(private val dockerRuntime: RemoteDockerRuntime) {
  private var configurationPaths: List<String> = emptyList()
  private var envs: Map<String, String> = emptyMap()
  private var remove = false
  private var serviceName: String? = null
  private var projectName: String? = null
  private var command: List<String> = emptyList()
  private var user: String? = null
  private var volumes: List<String> = emptyList()
  private var options: List<String> = emptyList()

  fun withConfigurationPath(paths: List<String>) = apply { configurationPaths = paths }
  fun withEnvs(envs: Map<String, String>?) = apply { this.envs = envs.orEmpty() }
  fun withRemove(remove: Boolean) = apply { this.remove = remove }
  fun withServiceName(serviceName: String?) = apply { this.serviceName = serviceName }
  fun withProjectName(projectName: String?) = apply { this.projectName = projectName }
  fun withCommand(vararg command: String) = apply { this.command = command.toList() }
  fun withUser(user: String) = apply { this.user = user }
  fun withVolumes(volumes: List<String>) = apply { this.volumes = volumes }

  /** More `run` options: `-p`, `-e`, `-w`, … */
  fun withOptions(options: List<String>) = apply { this.options = options }

  /** `compose run` gives its one-off container no restart policy, which is the only one asked for. */
  fun withRestartPolicy(policy: RestartPolicy) = apply { check(policy == RestartPolicy.noRestart()) }

  /** The stand-in host has no editor documents to save before the run. */
  fun withSaveAllDocuments(save: Boolean) = this

  @Throws(ExecutionException::class)
  fun buildCommandLine(runtime: RemoteDockerRuntime): GeneralCommandLine {
    // Checked first, so a missing service fails before anything is built or started.
    val service = serviceName ?: throw ExecutionException("No Docker Compose service is chosen")
    val args = mutableListOf(runtime.account.dockerExePath ?: "docker", "compose")
    // Global options such as -f and -p must come before `run`; anything after it belongs to `run`.
    configurationPaths.forEach { args += listOf("-f", it) }
    projectName?.let { args += listOf("-p", it) }
    // -T turns off the pseudo-TTY, so output arrives as plain lines a process handler can read.
    args += listOf("run", "-T")
    if (remove) args += "--rm"
    user?.let { args += listOf("--user", it) }
    volumes.forEach { args += listOf("-v", it) }
    // Extra options go before the service name, since compose reads everything after the service
    // as its command.
    args += options
    args += service
    args += command
    // DOCKER_HOST is added last, so it overrides a DOCKER_HOST given in envs.
    return GeneralCommandLine(args).withEnvironment(envs + ("DOCKER_HOST" to runtime.account.apiUrl))
  }

  @Throws(ExecutionException::class)
  fun execute(): ProcessHandler = ProcessHandler(buildCommandLine(dockerRuntime).createProcess())
}
