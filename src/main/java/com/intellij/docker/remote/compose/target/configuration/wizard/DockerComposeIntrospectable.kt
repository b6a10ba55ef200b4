/*
 * Runs commands inside a Docker Compose service through the compose CLI and reports the results as
 * IDE target introspection. Both script execution and environment lookup go through
 * runServiceAsync, which builds a service run command from the subject configuration, collects
 * stdout, stderr and the exit code, and mirrors all of it to the optional console. Environment
 * variables come from running `env` in the service and parsing its output. That parsed map is
 * cached per combination of configuration files, service name and project name.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.cli.createDockerComposeCli
import com.intellij.docker.compose.cli.execAsync
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.Platform
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.process.SynchronizedProcessOutput
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.future

class DockerComposeIntrospectable(
  private val dockerRuntime: RemoteDockerRuntime,
  private val subject: DockerComposeTargetEnvironmentConfiguration,
  private val consoleView: ConsoleView?,
  private val project: Project,
) : LanguageRuntimeType.Introspectable() {
  /**
   * Always reports a Unix platform as an already completed future, without contacting Docker.
   */
  override val targetPlatform: CompletableFuture<TargetPlatform> =
    CompletableFuture.completedFuture(TargetPlatform(Platform.UNIX))

  /**
   * Cache key for the env listing; data class equality makes two keys equal when all three values
   * match.
   */
  private data class ConfigurationAndService(
    val configurationFiles: List<String>,
    val serviceName: String?,
    val projectName: String?,
  )

  /**
   * The key and future are read and replaced together on every lookup, so envsCache always belongs
   * to envsCacheKey.
   */
  private var envsCacheKey: ConfigurationAndService? = null
  private var envsCache: CompletableFuture<Map<String, String>?>? = null
  /**
   * Lookups share one `env` run; the result is null when the variable is absent or no stdout was
   * captured.
   */
  override fun promiseEnvironmentVariable(varName: String): CompletableFuture<String?> {
    val envsAsync = getCachedOrRetrieveEnvsAsync()
    return envsAsync.thenApply { it?.get(varName) }
  }

  private fun getCachedOrRetrieveEnvsAsync(): CompletableFuture<Map<String, String>?> {
    // toList builds a new list, so later changes to the subject's files still produce an unequal
    // key.
    val newKey = ConfigurationAndService(subject.configurationFiles.toList(), subject.serviceName, subject.projectName)
    if (envsCacheKey != newKey) {
      // A changed key cancels the stale in-flight lookup so its result is never served for the new
      // configuration.
      envsCache?.cancel(true)
      envsCache = null
    }
    envsCacheKey = newKey
    return (envsCache ?: retrieveEnvsAsync()).also { envsCache = it }
  }

  private fun retrieveEnvsAsync(): CompletableFuture<Map<String, String>?> {
    val output = runServiceAsync(listOf("env"))

    // A null stdout gives a null map rather than an empty one.
    return output.thenApply { it.stdout }.thenApply { stdout -> stdout?.parseEnvs() }
  }

  companion object {
    /** Parse docker syntax VARIABLE=VALUE listing of environment variables  */
    private fun String.parseEnvs(): Map<String, String> {
      val map = LinkedHashMap<String, String>()
      for (line in lineSequence()) {
        val n = line.indexOf("=")
        // Splits at the first '=', so "A=b=c" maps A to "b=c"; lines without '=' or starting with
        // it are skipped, and a repeated key keeps its last value.
        if (n > 0) {
          val key = line.substring(0, n)
          val value = line.substring(n + 1)
          map[key] = value
        }
      }
      return map
    }
  }

  override fun promiseExecuteScript(script: List<String>): CompletableFuture<ProcessOutput> {
    return runServiceAsync(script)
  }

  private fun runServiceAsync(command: List<String>): CompletableFuture<ProcessOutput> {
    val serviceRunCmd = ComposeServiceRunCmd(dockerRuntime)
    serviceRunCmd.withEnvs(DockerComposeCliUtil.collectEnvironmentVariablesMap(subject.envsData))
    serviceRunCmd.withConfigurationPath(subject.configurationFiles)
    serviceRunCmd.withServiceName(subject.serviceName)
    serviceRunCmd.withProjectName(subject.projectName)
    serviceRunCmd.withCommand(*command.toTypedArray())
    serviceRunCmd.withSaveAllDocuments(false)
    serviceRunCmd.withRemove(true)

    return DockerMainCoroutineScopeHolder.getInstance().scope.future {
      val cli = dockerRuntime.account.createDockerComposeCli()
      val commandLine = serviceRunCmd.buildCommandLine(dockerRuntime)
      // Callbacks append here, and the output is returned only after await, so the future
      // completes with full streams and exit code.
      val output = SynchronizedProcessOutput()
      cli.execAsync(commandLine, { stderr -> output.appendStderr(stderr); consoleView?.print(stderr, ConsoleViewContentType.NORMAL_OUTPUT) },
                    { stdout -> output.appendStdout(stdout); consoleView?.print(stdout, ConsoleViewContentType.NORMAL_OUTPUT) },
                    { exitCode ->
                      output.setExitCode(exitCode)
                      val text = "${commandLine.commandLineString}\nFinished with exit code $exitCode\n"
                      // Exit code 0 prints the summary as system output, any other code as error
                      // output.
                      consoleView?.print(text, if (exitCode == 0) ConsoleViewContentType.SYSTEM_OUTPUT else ConsoleViewContentType.ERROR_OUTPUT)
                    }).await()
      output
    }
  }
}
