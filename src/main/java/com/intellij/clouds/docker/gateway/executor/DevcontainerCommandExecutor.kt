/*
 * Adapts a running devcontainer to HostCommandExecutor. Each command is flattened to strings and
 * exec'd in the container as the remote user, with the backend's environment variables. Its output
 * is collected into a ProcessOutput inside the caller's lifetime. fileAccessor works on the same
 * container and calls remoteUser() through its lambda.
 */
package com.intellij.clouds.docker.gateway.executor

import com.intellij.clouds.docker.gateway.utils.getPathString
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.backendEnvs
import com.intellij.docker.agent.devcontainers.remoteUser
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.execution.process.ProcessOutput
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.async
import kotlinx.coroutines.Deferred

/**
 * Runs commands in a running devcontainer as its remote user, with the backend's environment, and moves files in and
 * out of it ([fileAccessor], uploads owned by the remote user).
 */
class DevcontainerCommandExecutor(val devcontainer: Devcontainer) : HostCommandExecutor {
  val fileAccessor: DockerContainerFileAccessor = DockerContainerFileAccessor(devcontainer.agentContainer) { devcontainer.remoteUser() }

  override suspend fun executeCommand(lifetime: Lifetime, vararg command: ShellArgument): Deferred<ProcessOutput> {
    // A RemotePath is rendered as its path string, and any other argument is taken as PlainText.
    val line = command.map { if (it is ShellArgument.RemotePath) it.getPathString() else (it as ShellArgument.PlainText).text }
    // Each variable becomes "NAME=value". No variables are passed when backendEnvs returns null.
    val envs = devcontainer.backendEnvs().orEmpty().map { (name, value) -> "$name=$value" }
    val exec = devcontainer.agentContainer.execCommand(*line.toTypedArray(), user = devcontainer.remoteUser(), envVars = envs)
    return lifetime.async {
      val result = exec.await()
      // Stdout and stderr lines are joined with newlines, and the exit code is passed through
      // unchanged.
      ProcessOutput(result.stdOut.joinToString("\n"), result.stdErr.joinToString("\n"), result.exitCode)
    }
  }
}
