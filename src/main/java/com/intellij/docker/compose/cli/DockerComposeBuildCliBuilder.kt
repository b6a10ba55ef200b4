/*
 * Gathers options for a compose build invocation through chained setters, each storing one value
 * and returning the same builder, and turns them into a command line only when build is called.
 * build starts from the base class's common command beginning, appends the build subcommand, then
 * each enabled option in a fixed order, and ends with the service names. Setters can be called
 * repeatedly in any order; the last call wins, except build args, which accumulate by key.
 */
package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

/**
 * Builder for Docker Compose build CLI.
 */
class DockerComposeBuildCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeBuildCliBuilder>() {

  private var services: List<String>? = null
  /**
   * Each entry becomes its own pair, e.g. key VERSION with value 1 yields "--build-arg"
   * "VERSION=1"; setting a key again overwrites it.
   */
  private var buildArg = mutableMapOf<String, String>()
  private var compress = false
  private var forceRm = false
  private var memory: String? = null
  private var noCache = false
  private var noRm = false
  private var parallel = false
  /**
   * The default auto is never written out, so only an explicit non-auto choice adds a progress
   * option.
   */
  private var progress = ProgressFlag.auto
  private var pull = false
  private var quiet = false

  override val thisBuilder: DockerComposeBuildCliBuilder
    get() = this

  fun withServices(vararg services: String): DockerComposeBuildCliBuilder {
    // Replaces any earlier list rather than appending to it.
    this.services = services.toList()
    return this
  }

  fun withBuildArg(key: String, value: String): DockerComposeBuildCliBuilder {
    this.buildArg[key] = value
    return this
  }

  fun withCompress(compress: Boolean = true): DockerComposeBuildCliBuilder {
    this.compress = compress
    return this
  }

  fun withForceRm(forceRm: Boolean = true): DockerComposeBuildCliBuilder {
    this.forceRm = forceRm
    return this
  }

  fun withMemory(memory: String): DockerComposeBuildCliBuilder {
    this.memory = memory
    return this
  }

  fun withNoCache(noCache: Boolean = true): DockerComposeBuildCliBuilder {
    this.noCache = noCache
    return this
  }

  fun withNoRm(noRm: Boolean = true): DockerComposeBuildCliBuilder {
    this.noRm = noRm
    return this
  }

  fun withParallel(parallel: Boolean = true): DockerComposeBuildCliBuilder {
    this.parallel = parallel
    return this
  }

  fun withProgress(progress: ProgressFlag): DockerComposeBuildCliBuilder {
    this.progress = progress
    return this
  }

  fun withPull(pull: Boolean = true): DockerComposeBuildCliBuilder {
    this.pull = pull
    return this
  }

  fun withQuiet(quiet: Boolean = true): DockerComposeBuildCliBuilder {
    this.quiet = quiet
    return this
  }

  override suspend fun build(): CommandLineData = buildCommandLineBeginning().apply {
    addParameter("build")
    buildArg.forEach { (key, value) ->
      addParameters(listOf("--build-arg", "$key=$value"))
    }
    if (compress) addParameter("--compress")
    if (forceRm) addParameter("--force-rm")
    memory?.let {
      addParameters(listOf("--memory", it))
    }
    if (noCache) addParameter("--no-cache")
    if (noRm) addParameter("--no-rm")
    if (parallel) addParameter("--parallel")
    // The enum constant's name is passed verbatim as the option value.
    if (progress != ProgressFlag.auto) addParameters(listOf("--progress", progress.name))
    if (pull) addParameter("--pull")
    if (quiet) addParameter("--quiet")
    // Service names go last, after every option; if withServices was never called, nothing is
    // appended.
    services?.forEach { addParameter(it) }
  }
}
