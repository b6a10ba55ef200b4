// Stand-in for the launcher SSH plug-in's command runner on a host (com.jetbrains.gateway.ssh.deploy.HostCommandExecutor).
package com.jetbrains.gateway.ssh.deploy

import com.intellij.execution.process.ProcessOutput
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Deferred

interface HostCommandExecutor {
  /** Starts the command on the host; the result completes when it ends, unless [lifetime] ends first. */
  suspend fun executeCommand(lifetime: Lifetime, vararg command: ShellArgument): Deferred<ProcessOutput>
}
