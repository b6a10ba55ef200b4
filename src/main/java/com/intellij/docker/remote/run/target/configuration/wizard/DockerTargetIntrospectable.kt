/*
 * Inspects a Docker image for a target-configuration wizard by starting a throwaway container from
 * it and answering script and environment-variable queries against that container and the image
 * metadata. The container future is created once, lazily, and every script run, the environment
 * lookup and shutdown are chained onto it, so nothing runs before the container exists.
 * Environment variables come from the image's inspect JSON rather than from the running container,
 * and are parsed once into a map that later lookups share. Progress and results are reported to
 * the shared `TtySink`.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.Platform
import com.intellij.execution.process.ProcessIOExecutorService
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetPlatform
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.NlsSafe
import java.util.concurrent.CompletableFuture
import kotlin.math.min
import kotlin.text.MatchNamedGroupCollection

class DockerTargetIntrospectable(
  private val docker: RemoteDockerRuntime,
  private val agentImage: DockerAgentImage,
  private val ttySink: TtySink,
) : LanguageRuntimeType.Introspectable() {

  /**
   * Synchronized lazy start means concurrent first callers share one future, so at most one
   * container is launched per instance.
   */
  private val containerLater: CompletableFuture<RemoteDockerApplicationRuntime> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { initContainer() }

  /**
   * Waits for the container before reading the image JSON; the resulting map is built once and
   * reused by every lookup.
   */
  private val envVarsMap: CompletableFuture<Map<String, String>> by lazy { containerLater.thenCompose { initEnvironmentVariables() } }

  override val targetPlatform: CompletableFuture<TargetPlatform> = CompletableFuture.completedFuture(TargetPlatform(Platform.UNIX))

  /**
   * Each script waits for the container, then runs on the process I/O pool rather than on the
   * thread that completed the container future.
   */
  override fun promiseExecuteScript(script: List<String>): CompletableFuture<ProcessOutput> =
    containerLater.thenComposeAsync({ it.execInContainer(script, ttySink) }, ProcessIOExecutorService.INSTANCE)

  override fun shutdown() {
    ttySink.ttyPrintln(DockerBundle.message("DockerTargetIntrospectable.removing.introspection.container"))
    // Runs only if container creation succeeded; a failed future skips removal.
    containerLater.thenAcceptAsync { it.removeContainer() }
  }

  /**
   * Completes with null when the variable is absent; a failed container or inspect step fails the
   * returned future instead.
   */
  override fun promiseEnvironmentVariable(@NlsSafe varName: String): CompletableFuture<String?> {
    return envVarsMap.thenApply { variables ->
      val result = variables[varName]
      if (result == null) {
        ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspecting.variable.not.found", varName))
      }
      else {
        ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspecting.variable.result", varName, result))
      }
      result
    }
  }

  /**
   * Creation runs on a pooled thread so the caller gets the future at once; any exception fails it
   * and so fails every chained query.
   */
  private fun initContainer(): CompletableFuture<RemoteDockerApplicationRuntime> {
    val result = CompletableFuture<RemoteDockerApplicationRuntime>()
    // With the entrypoint cleared, `tail -f /dev/null` keeps the container idle but alive for
    // later execs; for image id `sha256:0123456789ab` the name is `01234567.introspect.<millis>`.
    val deployConfig = DockerDeploymentConfig.FromTag(
      imageTag = agentImage.imageId,
      runConfig = DockerDeploymentConfig.ForContainer(customizer = {
        val imageName = agentImage.imageId.removePrefix("sha256:").takeFirstChars(8)
        withEntrypoint(emptyList())
        withName("${imageName}.introspect.${System.currentTimeMillis()}")
        withCmd("tail", "-f", "/dev/null")
      })
    )
    ttySink.info(DockerBundle.message("DockerTargetIntrospectable.launching.introspection.container"))

    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        val container = RemoteDockerApplicationRuntime.create(docker, deployConfig)
        ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspection.container.launched", container.containerId.takeFirstChars(12)))
        result.complete(container)
      }
      catch (e: Exception) {
        result.completeExceptionally(e)
      }
    }

    return result
  }

  private fun initEnvironmentVariables(): CompletableFuture<Map<String, String>> {
    ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspecting.introspecting.image.environment.variables"))
    return agentImage.inspectJson().thenApply { json ->
      LOG.debug("initEnvironmentVariables: inspectJson computed")
      LOG.trace("initEnvironmentVariables: inspectJson: $json")
      // Only the first `"Env": [...]` match is used; no JSON or no match gives a null string and
      // an empty map.
      val envsString = json?.let { ENV_JSON_PATTERN.find(it)?.groups as? MatchNamedGroupCollection }
        ?.get("envs")
        ?.value

      // The array's items are read as JSON strings, each whole: `"A=1", "B=a b"` gives A=1 and B=a b.
      val envList = envsString
        ?.let { "[$it]".mapJsonTo<List<String>>() }
        .orEmpty()

      ttySink.info(DockerBundle.message("DockerTargetIntrospectable.introspecting.image.done", envList.size))

      if (LOG.isDebugEnabled) {
        LOG.debug("initEnvironmentVariables: envList: $envList")
      }

      // Each entry is split at its first '=', so a value may contain '=' (such as "X=a=b");
      // entries without '=' are dropped.
      envList
        .map { it.split('=', limit = 2) }
        .filter { it.size == 2 }
        .associate { it[0] to it[1] }
    }
  }

  companion object {
    private val LOG by lazy { logger<DockerTargetIntrospectable>() }
    /**
     * The captured group alternates quoted strings (with backslash escapes) and runs of characters
     * other than `"` and `]`, so a `]` inside a value does not end the array early.
     */
    private val ENV_JSON_PATTERN = """(?s)"Env"\s*:\s*\[(?<envs>(?:"[^"\\]*+(?:\\.[^"\\]*+)*+"|[^\]"]++)++)]""".toRegex()
    /**
     * Shorter strings are returned whole: `"abc".takeFirstChars(8)` is `"abc"`.
     */
    private fun String.takeFirstChars(length: Int): String = substring(0, min(this.length, length))
    private fun String.normalizeLineBreaks(): String = replace("[\n\r]+".toRegex(), "\r\n").trim('\r', '\n')
  }
}
