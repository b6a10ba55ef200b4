/*
 * Runs image builds through a Docker CLI wrapper and turns the finished process output into build
 * results. The abstract builder's build takes an optional messages printer from the coroutine
 * context as a pipe and passes itself and that pipe to DockerCliImageBuilderRunBuild inside a
 * coroutineScope. Default reads a single image id and tag from the output. Compose either runs one
 * compose build for all services or one build per service, and returns results keyed by service
 * name.
 */
package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.ServicesRegistrar
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import kotlinx.coroutines.coroutineScope
import org.slf4j.LoggerFactory
import kotlin.coroutines.coroutineContext

abstract class DockerCliImageBuilder<BUILD_RESULT>(
  internal val cli: Cli,
  internal val args: List<String>,
  internal val envs: Map<String, String> = mapOf(),
  internal val workingDirectory: String?,
) : DockerImageBuilder<BUILD_RESULT> {

  /**
   * Subclasses turn a finished process result into BUILD_RESULT; as an extension it reads stdOut
   * and stdErr directly.
   */
  protected abstract suspend fun ProcessResult.mapToBuildResult(): BUILD_RESULT

  /**
   * Lets code in the same module reach the protected extension, which otherwise only subclasses
   * could call.
   */
  internal suspend fun mapToBuildResult(result: ProcessResult): BUILD_RESULT = result.mapToBuildResult()

  @Throws(ApiTaskException::class)
  override suspend fun build(): BUILD_RESULT {
    // When the context carries no printer, buildPipe is null.
    val buildPipe = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
      ?.let { printer -> printer.asPipe() }
    return coroutineScope(DockerCliImageBuilderRunBuild(this, buildPipe))
  }

  class Default(
    cli: Cli,
    args: List<String>,
    envs: Map<String, String> = mapOf(),
    workingDirectory: String? = null,
  ) : DockerCliImageBuilder<DockerImageBuilderResult>(
    cli = cli,
    args = args,
    envs = envs,
    workingDirectory = workingDirectory,
  ) {
    override suspend fun ProcessResult.mapToBuildResult(): DockerImageBuilderResult {
      // Standard output is searched first and standard error only as a fallback, so either value
      // may still end up null.
      val id = stdOut.extractImageIdFromStdOut() ?: stdErr.extractImageIdFromStdOut()
      val tag = stdOut.extractImageTagFromStdOut() ?: stdErr.extractImageTagFromStdOut()
      return DockerImageBuilderResult(id, tag)
    }
  }

  class Compose(
    private val cli: Cli,
    private val composeConfigurationFiles: List<String>,
    private val services: Set<String>,
    private val envs: Map<String, String> = mapOf(),
    private val workingDirectory: String? = null,
  ) : DockerImageBuilder<Map<String, DockerImageBuilderResult>> {

    override suspend fun build(): Map<String, DockerImageBuilderResult> {
      // Each file becomes a flag pair, e.g. ["a.yml", "b.yml"] gives ["-f", "a.yml", "-f",
      // "b.yml"], placed before the subcommand.
      val fileArgs = composeConfigurationFiles.flatMap { listOf("-f", it) }.toTypedArray()

      // A single combined build happens only when individual builds are switched off and the
      // engine is not Podman; every other case falls through to the per-service loop below.
      if (!isIndividualComposeServiceBuildEnabled()) {
        if (isBuildKitEnabled(cli, envs)) {
          val compose = DockerCompose(
            cli = cli,
            args = listOf(
              "compose",
              *fileArgs,
              "build",
              *(services.toTypedArray()),
            ),
            envs = envs,
            workingDirectory = workingDirectory,
            splitOutput = { stdOut, stdErr ->
              val lines = stdOut + stdErr
              splitServiceOutput(lines) // in case of using buildkit, we need to split the output by services later
            }
          )
          return compose.build()
        }
      }

      // An explicit service set wins; an empty set means asking compose for every defined service.
      val servicesToBuildIndividually = if (services.isNotEmpty()) {
        services
      } else {
        fetchServices(cli, fileArgs, envs, workingDirectory)
      }

      // Services build one after another; results merge with +, so a repeated key keeps the later
      // value, and a failing build stops the fold.
      return servicesToBuildIndividually.fold(emptyMap()) { acc, serviceName ->
        val compose = DockerCompose(
          cli = cli,
          args = listOf(
            "compose",
            *fileArgs,
            "build",
            serviceName,
          ),
          envs = envs,
          workingDirectory = workingDirectory,
          splitOutput = { stdOut, stdErr ->
            mapOf(serviceName to stdOut + stdErr) // in case of building several services, one-by-one
          }
        )
        acc + compose.build()
      }
    }

    /**
     * The registry key decides between per-service and combined builds.
     */
    private fun isIndividualComposeServiceBuildEnabled(): Boolean =
      ServicesRegistrar
        .get(ServicesRegistrar.REGISTRY_SETTINGS_SERVICE)
        ?.getBoolean("devcontainers.compose.build.services.individual")
      // defaults to true when the registry settings service is unavailable
      ?: true

    private class DockerCompose(
      cli: Cli,
      args: List<String>,
      envs: Map<String, String> = mapOf(),
      workingDirectory: String? = null,
      private val splitOutput: (List<String>, List<String>) -> Map<String, List<String>>,
    ) : DockerCliImageBuilder<Map<String, DockerImageBuilderResult>>(
      cli = cli,
      args = args,
      envs = envs,
      workingDirectory = workingDirectory,
    ) {
      /**
       * Each service's lines yield their own id and tag; a service absent from the split output
       * gets no entry.
       */
      override suspend fun ProcessResult.mapToBuildResult(): Map<String, DockerImageBuilderResult> =
        splitOutput(
          stdOut,
          stdErr,
        ).mapValues { (_, lines) ->
          DockerImageBuilderResult(
            lines.extractImageIdFromStdOut(),
            lines.extractImageTagFromStdOut(),
          )
        }
    }

    companion object {
      /**
       * BuildKit is assumed whenever the version output does not name Podman, and the version
       * command runs again on each call.
       */
      private suspend fun isBuildKitEnabled(cli: Cli, envs: Map<String, String>): Boolean = !isPodmanEngineClient(cli, envs)

      private suspend fun isPodmanEngineClient(cli: Cli, envs: Map<String, String>): Boolean {
        val version = cli.execAsyncWithResult(listOf("version"), envs).await()
        // A failing version command is only logged; its output is still scanned.
        if (version.exitCode != 0) LoggerFactory.getLogger(Compose::class.java).debug("`${cli.exePath} version` command finished with non-zero exit code ${version.exitCode}")
        // Both streams are checked, e.g. a line "Client:       Podman Engine" matches.
        return (version.stdOut + version.stdErr).any {
          it.contains(PODMAN_ENGINE_VERSION_LINE_PATTERN)
        }
      }

      /**
       * returns the names of all the services defined in the given docker-compose files.
       */
      private suspend fun fetchServices(cli: Cli, files: Array<String>, envs: Map<String, String>, workingDirectory: String?): List<String> {
        val result: ProcessResult = cli.execAsyncWithResult(
          listOf(
            "compose",
            *files,
            "config",
            "--services") ,
          envs,
          workDirectory = workingDirectory).await()

        // error throws IllegalStateException carrying the joined stderr lines.
        if (result.exitCode != 0) {
          error("`${cli.exePath} compose config --services` command finished with non-zero exit code ${result.exitCode}: ${result.stdErr.joinToString("\n")}")
        }

        // Lines are trimmed and kept only when the whole line is a plain name, so blank lines or
        // messages containing spaces are dropped.
        return result.stdOut.mapNotNull {
          val s = it.trim()
          if (s.matches(SERVICE_NAME_PATTERN)) s else null
        }
      }

      /**
       * Groups combined BuildKit output by service, using lines of the form "[name] exporting to
       * image" as markers.
       */
      private fun splitServiceOutput(lines: List<String>): Map<String, List<String>> {
        data class Acc(
          val map: MutableMap<String, MutableList<String>>,
          var lastService: String? = null,
        )

        val serviceKeyPattern = """[a-zA-Z0-9._-]+"""
        val serviceRegex = Regex(""".*\[$serviceKeyPattern] exporting to image.*""")
        val serviceNameRegex = Regex("""\[($serviceKeyPattern)]""")

        // Example: "#1 load" comes before any marker and is dropped because lastService is null;
        // "#9 [web] exporting to image" opens the "web" list and is itself stored; later lines go
        // to "web" until another marker switches service. Each stored line gets a trailing
        // newline.
        return lines.fold(Acc(mutableMapOf())) { acc, line ->
          if (serviceRegex.matches(line.trim())) {
            val name = serviceNameRegex.find(line)?.groupValues?.get(1)
            if (name != null) acc.map.computeIfAbsent(name) { mutableListOf() }
            acc.lastService = name
          }
          acc.lastService?.let { name ->
            acc.map[name]?.add("$line\n")
          }
          acc
        }.map
      }

      private val PODMAN_ENGINE_VERSION_LINE_PATTERN = "Client:\\s+Podman Engine".toRegex()
      private val SERVICE_NAME_PATTERN = "[a-zA-Z0-9._-]+".toRegex()
    }
  }
}
