/*
 * Wraps the docker command-line tool: each method builds an argument list and either turns the
 * collected output lines into a value through run, or starts a process through execAsyncWithResult
 * or execAsyncRaw and hands back an AsyncCliProcess. Build, pull and exec return while the process
 * may still be running, with the caller's handlers getting output and the exit code. Login and
 * executeService await the exit themselves and throw Cli.ExitCodeException on a non-zero code. The
 * companion holds environment pairs for callers to put into envs maps.
 */
package com.intellij.docker.agent.cli

import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.docker.agent.util.Version
import com.intellij.docker.agent.util.filterBlank
import com.intellij.docker.agent.util.mapJsonTo
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CompletableDeferred

interface DockerCli : Cli {

  /**
   * Each non-blank output line is one JSON object describing a context, mapped to one Context.
   */
  suspend fun contextsLs(): List<Context> = run("context", "ls",
    "--format",
    "{{json .}}"
  ) { stdOut -> stdOut.filterBlank().map { it.mapJsonTo<Context>() } }

  /**
   * SecurityOptions prints as one bracketed list, so a line such as "[name=seccomp name=rootless]"
   * makes this true.
   */
  suspend fun rootless(): Boolean = run("info", "--format", "{{.SecurityOptions}}") {
    it.any { s -> s.contains("rootless") }
  }

  suspend fun version(): Version = run("version", "--format", "{{.Server.Version}}") {
    val rawVersion = it.joinToString("\n").trim()
    // A null from Version.from makes error throw IllegalStateException quoting the raw text.
    Version.from(rawVersion) ?: error("Cannot get version from $rawVersion")
  }

  /**
   * Only "build" is prepended; every other option, including the context path, must already be in
   * args.
   */
  suspend fun build(args: List<String>,
                    envs: Map<String, String> = mapOf(),
                    handleError: (String) -> Unit = {},
                    handleOutput: (String) -> Unit = {},
                    handleTerminated: (Int) -> Unit = {},
                    workDirectory: String? = null,
                    inputFile: Path? = null,
                    pty: Cli.PtyOptions? = null): AsyncCliProcess<ProcessResult> =
    execAsyncWithResult(listOf("build") + args, envs, handleError, handleOutput, handleTerminated, workDirectory, inputFile, pty)

  /**
   * The output is ignored; the lambda only satisfies run's transform parameter.
   */
  suspend fun rmi(imageIdOrTag: String) = run("rmi", imageIdOrTag) {}

  suspend fun history(imageId: String): Array<History> {
    return run("history", imageId, "--no-trunc", "--format={{json .}}") {
      // Each output line is a separate JSON object; join them into a JSON array
      val json = "[" + it.joinToString(",").removeSuffix(",") + "]"
      json.mapJsonTo<Array<History>>()
    }
  }

  /**
   * The password reaches the CLI on its standard input, from a temporary file only this user can
   * read, so it never shows in the process list; an empty registry means the CLI's default
   * registry.
   */
  suspend fun login(registry: String = "", username: String, password: String) {
    // The finally block deletes this file even when the write, the start or the await throws.
    val passwordFile = Files.createTempFile("docker-login", null)
    try {
      Files.writeString(passwordFile, password)
      // The registry is always the last argument, even when empty.
      val result = execAsyncWithResult(listOf("login", "-u=$username", "--password-stdin", registry), inputFile = passwordFile).await()
      if (result.exitCode != 0) throw Cli.ExitCodeException(result.exitCode, result)
    }
    finally {
      Files.delete(passwordFile)
    }
  }

  suspend fun inspect(type: String, id: String, format: String? = null): String =
    run(type, "inspect", *listOfNotNull(format?.let { "--format={{$it}}" }).toTypedArray(), id) {
      it.joinToString("\n")
    }

  suspend fun pullImage(namespace: String,
                        repository: String,
                        tag: String? = null,
                        envs: Map<String, String> = mapOf(),
                        handleError: (String) -> Unit = {},
                        handleOutput: (String) -> Unit = {},
                        handleTerminated: (Int) -> Unit = {},
                        workDirectory: String? = null,
                        inputFile: Path? = null,
                        pty: Cli.PtyOptions? = null): AsyncCliProcess<ProcessResult> {
    // Namespace "library", repository "nginx", tag "1.25" give "library/nginx:1.25"; with no tag
    // the reference is "library/nginx" followed by "-a".
    val args = mutableListOf("pull", "$namespace/$repository${tag?.let { ":$it" } ?: ""}").also {
      if (tag == null) it.add("-a") // All images with this repository will be pulled
    }
    return execAsyncWithResult(args, envs, handleError, handleOutput, handleTerminated, workDirectory, inputFile, pty)
  }

  suspend fun execInContainer(containerId: String,
                              command: List<String>,
                              envs: Map<String, String> = mapOf(),
                              user: String? = null,
                              workDirectory: String? = null): AsyncCliProcess<Int> {
    // "-i" keeps standard input attached; all options go before the container id, as docker exec
    // expects.
    val defaultArgs = mutableListOf("-i")
    user?.let { defaultArgs.addAll(listOf("-u", it)) }
    workDirectory?.let { defaultArgs.addAll(listOf("-w", it)) }
    // workDirectory is a path inside the container: it goes to "-w" only, not to the local process.
    return execAsyncRaw(listOf("exec") + defaultArgs + containerId + command, envs, null, null, null) { it }
  }

  /**
   * Runs `docker compose <verb> <args> <services>` for the project of a compose service; [container]
   * names the services, separated by commas (none: all of them). The run is over when this returns;
   * a non-zero exit throws [Cli.ExitCodeException].
   */
  suspend fun executeService(serviceName: String,
                             configFiles: List<String>,
                             environmentFile: String?,
                             projectName: String,
                             profile: String?,
                             verb: String,
                             args: Array<out String> = emptyArray(),
                             container: String = serviceName): AsyncCliProcess<ProcessResult> {
    // Files ["a.yml", "b.yml"] and project "p" give "-f a.yml -f b.yml -p p", then the optional
    // "--env-file" and "--profile" pairs.
    val options = configFiles.flatMap { listOf("-f", it) } + listOf("-p", projectName) +
                  listOfNotNull(environmentFile).flatMap { listOf("--env-file", it) } +
                  listOfNotNull(profile).flatMap { listOf("--profile", it) }
    // "web,,db" gives ["web", "db"]; an empty string gives no services, so compose acts on the
    // whole project.
    val services = container.split(',').filter { it.isNotBlank() }
    val process = execAsyncWithResult(listOf("compose") + options + verb + args + services)
    val result = process.await()
    if (result.exitCode != 0) throw Cli.ExitCodeException(result.exitCode, result)
    // The deferred is already complete, so a caller's await returns this result at once.
    return AsyncCliProcess(process.process, CompletableDeferred(result))
  }

  /**
   * Property names mirror the keys of the JSON that contextsLs maps, which is why they are
   * capitalized.
   */
  data class Context(val Current: Boolean,
                     val Description: String,
                     val DockerEndpoint: String,
                     val KubernetesEndpoint: String?,
                     val ContextType: String?,
                     val Name: String,
                     val StackOrchestrator: String?)

  /**
   * JsonProperty pins each key explicitly, so the capitalized names match the history JSON.
   */
  data class History(@JsonProperty("Comment") val Comment: String?,
                     @JsonProperty("CreatedAt") val CreatedAt: String?,
                     @JsonProperty("CreatedBy") val CreatedBy: String?,
                     @JsonProperty("CreatedSince") val CreatedSince: String?,
                     @JsonProperty("ID") val ID: String?,
                     @JsonProperty("Size") val Size: String?)

  companion object {
    /**
     * Pairs ready to pass as envs entries, for example mapOf(ENABLE_BUILDKIT_ENV) for build.
     */
    val ENABLE_BUILDKIT_ENV = "DOCKER_BUILDKIT" to "1"
    val DISABLE_CLI_HINTS_ENV = "DOCKER_CLI_HINTS" to "false"
  }
}
